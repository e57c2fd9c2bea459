package com.lanbelor.xds.utils.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;

/**
 * Base of the registry handlers of an XDS service: each execution gets an IdentC on the registry database (the
 * DataSource configured below the handler or above it) and runs as one database transaction, committed when the
 * handler returns and rolled back when it fails or runs longer than its timeout (attribute "transactionTimeoutSec",
 * default from the handler class, -1 = none).
 */
public abstract class XDSSoapHandler extends SusiHandlerExecutionCallBack<XdsTransactionInstance> {

	protected abstract STLActor _getActor();

	protected abstract int _getDefaultTransationTimeoutSec();

	protected abstract HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans, IdentC ident) throws Exception;

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		return XDSDaemonHandler.runInDBTransaction(this, trans, _getActor(), _getDefaultTransationTimeoutSec(), ident -> _executeSOAP(trans, ident));
	}
}
