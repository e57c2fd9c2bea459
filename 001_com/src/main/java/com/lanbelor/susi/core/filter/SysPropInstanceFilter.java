package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Element "SysPropFilter": matches when the system property named by "attribute" is set and its
 * value matches "regEx", e.g. to activate an object on one node only.
 */
public class SysPropInstanceFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	private String attribute = null;
	private String regEx = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		attribute = getAttrValNotNull("attribute");
		regEx = getAttrValNotNull("regEx");
	}

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL l) throws CodeSystemException {
		String val = System.getProperty(attribute);
		boolean match = val != null && val.matches(regEx);
		if (l.shouldLog().debug()) {
			l.debug(buildCfgHierarchyInfo() + " - system property '" + attribute + "' :" + val + ", regEx :" + regEx + ", match :" + match);
		}
		return match;
	}
}
