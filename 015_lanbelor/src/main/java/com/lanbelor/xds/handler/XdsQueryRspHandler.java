/*
 * Base class for handlers that run only in the response phase of an XDS query. The final execute
 * method checks the transaction and calls executeQueryRsp only for a query response. In the
 * request phase of a query it logs a critical message and returns CONTINUE without running. Any
 * other action throws UnsupportedAction with the SOAP action string.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public abstract class XdsQueryRspHandler extends XdsHandler {

	/**
	 * Executes in the response phase of an Xds query transaction
	 */
	protected abstract HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trx) throws SException;

	@Override
	public final HandlerTerminationCondition execute(XdsTransactionInstance trx) throws SException {
		if (trx.isQueryAction()) {
			if (trx.isRequestPhase()) {
				trx.stl().critical(
						"you are using the '" + getName()
								+ "' handler in a request phase for a query transaction - use the handler in the response phase - do not execute handler");
				return HandlerTerminationCondition.CONTINUE;
			}
			return executeQueryRsp(trx);
		}
		throw new SException(SExceptionInfoXDS.UnsupportedAction,
				"'" + getName() + "' handler can only be used for Xds queryRq - action is:" + trx.data().soapActionRqStr());
	}
}
