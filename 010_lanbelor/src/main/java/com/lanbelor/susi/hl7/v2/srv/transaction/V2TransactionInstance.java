/*
 * Holds the state of one HL7 v2 transaction and narrows the base accessors to the v2 data and
 * service types. The constructor attaches a UserLogger, taken from the transaction configuration
 * or else from the service, which adds organization and user details to the log. Configuration
 * lookup errors become an SException naming the configuration location.
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.resolver.UserLogger;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.translog.log.msg.STL;

public class V2TransactionInstance extends SusiTransactionInstanceImpl {

    private UserLogger userLogger = null;

    public V2TransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException {
        super(data, transaction, stl, service);

        try {
            // transaction-level user logger takes precedence over the service-level one
            userLogger = (UserLogger) transaction.getCI("UserLogger");
            // The transaction-level entry wins; if neither level defines one, no organization or
            // user information is added.
            if (userLogger == null) userLogger = (UserLogger) service.getCI("UserLogger");
            if (userLogger != null) userLogger.addOrganizationAndUserToSTL(data, stl);
        } catch (CodeSystemException e) {
            throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "V2UserLogger", transaction.buildCfgHierarchyInfo());
        }
    }


    @Override
    public V2TransactionData data() {
        return (V2TransactionData)super.data();
    }

    @Override
    public V2Service service() {
        return (V2Service)super.service();
    }

    /**
     * Comes from the network handler stored in the transaction data, not from the service passed
     * to the constructor, so the two can differ.
     */
    public V2Service server() {
        return data().nettyBaseHandler().server();
    }

}
