package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.StatusCheckRsp;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * One run of a service's status check, on its own empty data. Every exception the run collected
 * is one failed check.
 */
public class StatusCheckTransactionInstanceImpl extends SusiTransactionInstanceImpl {

	public StatusCheckTransactionInstanceImpl(SusiTransaction transaction, STL stl, SusiService rqService) throws SException {
		super(new SusiTransactionDataImpl() {
		}, transaction, stl, rqService);
	}

	/**
	 * the failed checks of the run (never null)
	 */
	public List<StatusCheckRsp> getChecks() {
		List<StatusCheckRsp> checks = new ArrayList<StatusCheckRsp>();
		for (SException e : exceptions()) {
			checks.add(new StatusCheckRsp(transaction(), false, e.getInfo().getLevel(), null, e));
		}
		for (SException e : partialExceptions()) {
			checks.add(new StatusCheckRsp(transaction(), false, e.getInfo().getLevel(), null, e));
		}
		return checks;
	}
}
