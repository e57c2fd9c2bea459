package com.melvitro.dto.susi;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.melvitro.dto.db.DtoConnect;

import java.util.List;

/**
 * Ends the database transaction of a DtoConnect with the SUSI transaction: in the last step of
 * its handler stack (FINALIZE, POST), which runs after errors too, it commits when the
 * transaction has no exceptions and rolls back otherwise.
 */
public class DBCommitRollbackHandler extends ManualHandlerExecutionCallBack<SusiTransactionInstance> {

	private final DtoConnect connect;

	public DBCommitRollbackHandler(DtoConnect connect) {
		this.connect = connect;
	}

	public void addCommitRollbackCallBack(SusiTransactionInstance trans) throws SException {
		List<SusiHandlerStep> steps = trans.transaction().handlerStack().steps();
		trans.addAdditionalCallBack(this, steps.get(steps.size() - 1));
	}

	@Override
	public boolean isMustExecute() {
		return true;
	}

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		if (trans.hasExceptions()) {
			trans.stl().notice("rollback of the database transaction, the transaction failed");
			connect.rollback();
		} else {
			connect.closeAndCommit();
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
