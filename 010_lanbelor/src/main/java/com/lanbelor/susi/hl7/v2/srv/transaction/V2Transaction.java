/*
 * Defines the HL7 v2 transaction, which fixes its handler stack and log action before base
 * initialization and creates V2TransactionInstance objects for each incoming message. The factory
 * method casts its arguments, so it expects a V2Transaction and a V2Service.
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.translog.log.msg.STL;

public class V2Transaction extends SusiTransactionImpl {

    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException {
        // Both attributes are set before super.afterInitCS so that base initialization runs with
        // the "Hl7Receiving" handler stack and the overwrite log action.
        setAttribute("handlerStack", "Hl7Receiving");
        setAttribute("logActionImpl", LogActionImpl.overwrite.name());
        super.afterInitCS();
    }

    @Override
    public V2TransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
        // Passing any other transaction or service type fails with a ClassCastException.
        return new V2TransactionInstance(data, (V2Transaction)transaction, stl, (V2Service)service);
    }
}
