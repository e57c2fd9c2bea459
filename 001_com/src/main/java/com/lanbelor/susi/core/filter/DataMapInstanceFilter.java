package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Element "DataMapFilter": matches when the object cached in the transaction data under the key
 * "attribute" is present and its text matches "regEx".
 */
public class DataMapInstanceFilter extends SusiBaseInstanceFilter {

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
		Object val = data.getCachedObject(attribute);
		boolean match = val != null && val.toString().matches(regEx);
		if (l.shouldLog().debug()) {
			l.debug(buildCfgHierarchyInfo() + " - data '" + attribute + "' :" + val + ", regEx :" + regEx + ", match :" + match);
		}
		return match;
	}
}
