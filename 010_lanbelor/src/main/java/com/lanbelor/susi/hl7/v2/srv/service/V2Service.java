/*
 * Configures the HL7 v2 service and turns failed v2 transactions into an error response.
 * afterInitCS fixes the logging type before base initialization, and handleExceptions hands the
 * first recorded exception of a V2TransactionInstance to its transaction data. Other transaction
 * types are left to further handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.obj.STLType;

public class V2Service extends SusiServiceImpl {

    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException {
        // Set before super.afterInitCS so base initialization sees it; a configured "type" is
        // kept, otherwise the Backend type is used.
        setAttribute("type", getAttrVal("type", STLType.Backend.name()));

        super.afterInitCS();
    }

    /**
     * Only the first recorded exception is passed on; the log part is closed in finally even when
     * handleError throws. Returning ERROR_HANDLING_DONE signals that the error was handled here.
     */
    public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
        if(trans instanceof V2TransactionInstance) {
            trans.stl().startPart(getClass(), "createV2ErrorRsp");
            try {
                V2TransactionInstance strans = (V2TransactionInstance)trans;
                strans.data().handleError(trans.exceptions().get(0), this);
            } finally {
                trans.stl().stopActPart();
            }
            return HandlerTerminationCondition.ERROR_HANDLING_DONE;
        } else
            return HandlerTerminationCondition.CONTINUE;
    }

    @Override
    public SExceptionInfoBase getDefaultExternalableException() {
        return SExceptionInfoHL7V2Server.Hl7MessageProcessingFailed;
    }
}
