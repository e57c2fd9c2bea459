package com.lanbelor.susi.http.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Element "UriFilter": matches when the request path behind the servlet (contextExt, e.g.
 * "v1/Patient" for /ctx/Service/v1/Patient) matches "regEx".
 */
public class UriFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	private String regEx = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		regEx = getAttrValNotNull("regEx");
	}

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL l) throws CodeSystemException {
		String ext = data instanceof SusiHttpTransactionData ? ((SusiHttpTransactionData) data).contextExt() : null;
		boolean match = ext != null && ext.matches(regEx);
		if (l.shouldLog().debug()) {
			l.debug(buildCfgHierarchyInfo() + " - contextExt :" + ext + ", regEx :" + regEx + ", match :" + match);
		}
		return match;
	}
}
