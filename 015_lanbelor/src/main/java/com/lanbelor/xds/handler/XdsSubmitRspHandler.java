/*
 * Restricts a handler to submit actions in the response phase. The final execute lets the subclass
 * hook executeSubmitRsp run only for submit actions that are not in the request phase.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * this abstract handler only handles submit actions and is executed in response phase.
 * @see HandlerTerminationCondition
 * @see XdsTransactionInstance
 */
public abstract class XdsSubmitRspHandler extends XdsHandler {

    /**
     * Subclass hook that is called only from execute, after the submit and phase checks have
     * passed.
     */
    protected abstract HandlerTerminationCondition executeSubmitRsp(XdsTransactionInstance trans) throws SException;

    @Override
    public final HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
        // A non-submit action throws UnsupportedAction, whereas a submit seen in the request phase
        // is only logged as critical and continues without running the hook.
        if (trans.isSubmitAction()) {
            if (trans.isRequestPhase()) {
                trans.stl().critical("you are using the '" + getName() + "' handler in a " +
                        "request phase for a submit transaction - use the handler in the response phase - do not " +
                        "execute handler");
                return HandlerTerminationCondition.CONTINUE;
            } else {
                return executeSubmitRsp(trans);
            }
        } else {
            throw new SException(
                    SExceptionInfoXDS.UnsupportedAction, "'" + getName() + "' handler can only be used " +
                    "for Xds SubmitRq - action is:" + trans.data().soapActionRqStr());
        }
    }
    
}
