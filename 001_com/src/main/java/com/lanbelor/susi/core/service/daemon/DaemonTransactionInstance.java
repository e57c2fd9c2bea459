package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * One scheduled run of a daemon's transaction. Daemons share one log over several runs; handlers
 * write their gathered contents only on a run that commits them.
 */
public class DaemonTransactionInstance extends SusiTransactionInstanceImpl {

	private boolean commitContents = true;

	public DaemonTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiDaemon daemon) throws SException {
		super(data, transaction, stl, daemon);
	}

	public void setCommitContents(boolean commitContents) {
		this.commitContents = commitContents;
	}

	public boolean isCommitContents() {
		return commitContents;
	}
}
