/*
 * Restricts an XDS handler to retrieve transactions: the final execute forwards to retrieve only
 * when the transaction is a retrieve action, so subclasses implement retrieve and cannot widen the
 * accepted actions.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * Base for handlers of retrieve transactions (ITI-43/39, RAD-69/75). Any other action throws
 * UnsupportedAction.
 */
public abstract class XdsRetrieveHandler extends XdsHandler
{
	public abstract HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException;

	@Override
	public final HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
	{
		if (trans.isRetrieveAction())
			return retrieve(trans);
		// Other actions fail with the handler name and the request's SOAP action in the message.
		throw new SException(SExceptionInfoXDS.UnsupportedAction,
				"'" + getName() + "' handler can only be used for Xds retrieve - action is:" + trans.data().soapActionRqStr());
	}
}
