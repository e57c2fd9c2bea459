package com.melvitro.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.melvitro.db.FQDBAccess;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.susi.DtoDSService;

/**
 * Processes the forward queue that BaseQueueHandler writes (the DtoDatasource found above the
 * handler), as the handler of a Daemon: each run reads the active entries of the forward group
 * (attribute "forwardGroup", default the handler's key) and runs the transaction configured below
 * the handler for each, in an STL of its own, with the entry cached as "fwDto" and its data file as
 * the request. An entry whose transaction ends without errors is marked done (inactive), else its
 * retry count rises; an entry with more than ForwardDto.MAX_RETRY retries is not read again.
 */
public abstract class BaseQueueProcessor extends SusiHandlerExecutionCallBack<DaemonTransactionInstance> {

	private SusiTransaction transaction;

	/** the instance of the transaction that processes one entry of the daemon's run, with the data file as request */
	public abstract SusiTransactionInstance createTransactionInstance(DaemonTransactionInstance trans, SusiTransaction transaction, byte[] dataFile, STL stl) throws Exception;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		transaction = new IteratorCOBImpl<SusiTransaction>(SusiTransaction.class, handler().getChilds()).next();
		if (transaction == null)
			throw new CodeSystemException("NO transaction found in :" + handler().buildCfgHierarchyInfo());
	}

	@Override
	public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException {
		DtoDSService ds = (DtoDSService) trans.resolveHierarchical(handler(), "no DtoDatasource for the forward queue", "DtoDatasource");
		FQDBAccess db = new FQDBAccess(new DtoConnect(ds, trans.stl()));
		for (ForwardDto dto : db.activeEntries(handler().getAttrVal("forwardGroup", handler().getKey()))) {
			STL stl = trans.service().stlInstance(new STLAction(transaction.getKey()));
			boolean done = false;
			try {
				SusiTransactionInstance entryTrans = createTransactionInstance(trans, transaction, dto.getDataFile(), stl);
				entryTrans.data().storeCachedObject("fwDto", dto);
				entryTrans.execute();
				done = !entryTrans.hasExceptions();
			} catch (Exception e) {
				stl.error(e);
			} finally {
				stl.commitCatched();
			}
			if (done)
				dto.setActive(0);
			else
				dto.setRetry(dto.getRetry() + 1);
			db.update(dto);
			trans.stl().info("forward entry " + dto.getPk() + " of group " + dto.getForwardGroup() + (done ? " done" : " failed - retry " + dto.getRetry()));
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
