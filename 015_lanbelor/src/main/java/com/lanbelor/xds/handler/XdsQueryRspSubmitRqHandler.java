/*
 * Base class for handlers that act in two places: the request phase of an XDS submit and the
 * response phase of an XDS query. The final execute method calls executeSubmitRq for a submit
 * request and executeQueryRsp for a query response. When the phase is wrong for the action, it
 * logs a critical message and returns CONTINUE without running either method. Any other action
 * throws UnsupportedAction.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public abstract class XdsQueryRspSubmitRqHandler extends XdsHandler {

	/**
	 * Executes in the response phase of an Xds query transaction
	 */
	protected abstract HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trx) throws SException;

	/**
	 * Executes in the request phase of an Xds submit transaction
	 */
	protected abstract HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trx) throws SException;

	@Override
	public final HandlerTerminationCondition execute(XdsTransactionInstance trx) throws SException {
		// The submit check comes first, so a transaction that counts as a submit never reaches the
		// query branch.
		if (trx.isSubmitAction()) {
			if (trx.isResponsePhase()) {
				trx.stl()
						.critical("you are using the '" + getName()
								+ "' handler in a response phase for a submit transaction - use the handler in the request phase - do not execute handler");
				return HandlerTerminationCondition.CONTINUE;
			}
			return executeSubmitRq(trx);
		} else if (trx.isQueryAction()) {
			if (trx.isRequestPhase()) {
				trx.stl().critical(
						"you are using the '" + getName()
								+ "' handler in a request phase for a query transaction - use the handler in the response phase - do not execute handler");
				return HandlerTerminationCondition.CONTINUE;
			}
			return executeQueryRsp(trx);
		}
		throw new SException(SExceptionInfoXDS.UnsupportedAction, "'" + getName()
				+ "' handler can only be used for Xds QueryRsp & SubmitRq - action is:" + trx.data().soapActionRqStr());
	}

}
