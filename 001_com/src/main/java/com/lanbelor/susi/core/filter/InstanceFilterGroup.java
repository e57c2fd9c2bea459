/*
 * A filter group that matches only when every child filter matches. afterInitCS collects the
 * children that implement SusiInstanceFilter, and filter calls them in order, stopping at the
 * first false. A group with no such children matches everything.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public class InstanceFilterGroup extends CP implements SusiInstanceFilter {

	private static final long serialVersionUID = 1L;

	private List<SusiInstanceFilter> instanceDataFilter = null;

	/**
	 * afterInitCS must run before filter is called, because the list stays null until this
	 * assignment.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.instanceDataFilter = new IteratorCOBImpl<SusiInstanceFilter>(SusiInstanceFilter.class, getChilds()).getList();
	}

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL log)
			throws CodeSystemException {
		for (SusiInstanceFilter f : instanceDataFilter) {
			boolean fMatch = f.filter(data, obj, log);
			if (fMatch == false) {
				return false;
			}
		}
		return true;
	}
}
