/*
 * Restricts a handler to submit actions in the request phase. The final execute checks the
 * transaction's action and phase, and only then hands over to the subclass hook executeSubmitRq.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * this abstract handler only handles submit actions and is executed in request phase.
 * @see HandlerTerminationCondition
 * @see XdsTransactionInstance
 */
public abstract class XdsSubmitRqHandler extends XdsHandler {

    /**
     * Subclass hook that is reached only through execute, so an implementation may assume a submit
     * action outside the response phase.
     */
    protected abstract HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException;

    @Override
    public final HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
        // Any other action is an error and throws UnsupportedAction with the received SOAP action
        // in the message.
        if (trans.isSubmitAction()) {
            // A submit handler placed in the response phase is logged as critical and skipped with
            // CONTINUE rather than failing, so the rest of the chain still runs.
            if (trans.isResponsePhase()) {
                trans.stl().critical("you are using the '" + getName() + "' handler in a " +
                        "response phase for a submit transaction - use the handler in the request phase - do not " +
                        "execute handler");
                return HandlerTerminationCondition.CONTINUE;
            } else {
                return executeSubmitRq(trans);
            }
        } else {
            throw new SException(
                    SExceptionInfoXDS.UnsupportedAction, "'" + getName() + "' handler can only be used " +
                    "for Xds SubmitRq - action is:" + trans.data().soapActionRqStr());
        }
    }
    
}
