/*
 * Runs each daemon execution of a registry handler inside one registry database transaction.
 * execute passes _executeDaemon as the work to runInDBTransaction, which XDSSoapHandler calls as
 * well. That method resolves the DataSource and builds an IdentC, then runs the work and commits.
 * On any exception it rolls back and rethrows as SException.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.persitance.xdsDBConnection;

import javax.sql.DataSource;

/**
 * Base of the registry handlers of a daemon: like XDSSoapHandler, each scheduled run gets an IdentC on the registry
 * database and runs as one database transaction.
 */
public abstract class XDSDaemonHandler extends SusiHandlerExecutionCallBack<DaemonTransactionInstance> {

	protected abstract STLActor _getActor();

	protected abstract int _getDefaultTransationTimeoutSec();

	public abstract HandlerTerminationCondition _executeDaemon(DaemonTransactionInstance trans, IdentC ident) throws Exception;

	@Override
	public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException {
		return runInDBTransaction(this, trans, _getActor(), _getDefaultTransationTimeoutSec(), ident -> _executeDaemon(trans, ident));
	}

	/**
	 * Lets both handler bases hand their execute step to runInDBTransaction as a lambda.
	 */
	interface Work {
		HandlerTerminationCondition run(IdentC ident) throws Exception;
	}

	static HandlerTerminationCondition runInDBTransaction(SusiHandlerExecutionCallBack<?> cb, SusiTransactionInstance trans, STLActor actor, int defTimeoutSec, Work work) throws SException {
		SusiHandler handler = cb.handler();
		IdentC ident = null;
		try {
			trans.stl().reInit(null, null, actor, null, null, null);
			DataSource ds = handler.filter().resolveHierarchical(new COBIteratorFilterClass<DataSource>(DataSource.class));
			// Fails before any connection exists; ident is still null, so the catch skips the
			// rollback.
			if (ds == null)
				throw new SException(SExceptionInfoXDS.UnableToAccessConfigEntry, "NO registry DataSource configured", handler.buildCfgHierarchyInfo());
			ident = new IdentC(trans, handler, new xdsDBConnection(((CodeObject) ds).getKey(), ds), trans.stl());
			// Checked only after the work returns, and a running work is not interrupted; zero or
			// negative disables it. Example: 30 seconds and a run of 31000 ms gives 31000 > 30000,
			// so the exception makes the catch roll back.
			int timeoutSec = ident.getAttrValInt("transactionTimeoutSec", defTimeoutSec);
			long start = System.currentTimeMillis();
			HandlerTerminationCondition result = work.run(ident);
			if (timeoutSec > 0 && System.currentTimeMillis() - start > timeoutSec * 1000L)
				throw new SException(SExceptionInfoXDS.IHE_XDSRegistryError, "transaction timeout of " + timeoutSec + " seconds exceeded", handler.buildCfgHierarchyInfo());
			// A failing commit also lands in the catch, which then tries a rollback.
			ident.commitAndClose();
			return result;
		} catch (Exception e) {
			if (ident != null) {
				// A failing rollback is only logged, so the original exception is the one thrown.
				try {
					ident.rollbackAndClose();
				} catch (Exception re) {
					trans.stl().error(re);
				}
			}
			// SExceptions pass unchanged; others are wrapped with the handler's configuration path
			// and the cause.
			if (e instanceof SException)
				throw (SException) e;
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryError, e.getMessage(), handler.buildCfgHierarchyInfo(), e);
		}
	}
}
