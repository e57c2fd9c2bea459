/*
 * Handler that inserts the order cached as "order" through CDMDBAccess on the datasource
 * DtoDatasourceCDM, found by hierarchical lookup from this handler. It opens a database
 * transaction before the insert, then in finally registers a DBCommitRollbackHandler on the SUSI
 * transaction. Commit or rollback of the insert is therefore decided when the SUSI transaction
 * ends.
 */
package com.lanbelor.cdm.persistence;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.melvitro.dto.cdm.CDMOrderDto;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.DBCommitRollbackHandler;
import com.melvitro.dto.susi.DtoDSService;

/**
 * Inserts the order cached as "order" inside a database transaction that ends with the SUSI
 * transaction, as AddOrderHandler does.
 */
public class InsertOrderTestHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		DtoDSService ds = (DtoDSService) trans.resolveHierarchical(handler(), "no datasource", "DtoDatasourceCDM");
		CDMDBAccess dba = new CDMDBAccess(new DtoConnect(ds, trans.stl()));
		try {
			dba.getDtoConnect().openTransaction();
			dba.insertOrder((CDMOrderDto) trans.data().getCachedObject("order"), false);
		} catch (Exception e) {
			// Any failure is rethrown as a database access SException with the original exception
			// kept as cause.
			throw new SException(com.lanbelor.exception.info.SExceptionInfoDTO.DatabaseAccessError, e.getMessage(), e);
		} finally {
			// Runs in finally, so the commit/rollback callback is registered even after a failure,
			// and the transaction opened above is still ended together with the SUSI transaction.
			new DBCommitRollbackHandler(dba.getDtoConnect()).addCommitRollbackCallBack(trans);
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
