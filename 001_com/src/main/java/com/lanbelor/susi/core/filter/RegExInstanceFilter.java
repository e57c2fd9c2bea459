package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Base of the instance filters that match one value of the request data against "regEx"; "attribute"
 * names the value (mandatory unless a subclass says otherwise).
 */
public abstract class RegExInstanceFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	protected String attribute = null;
	private String regEx = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		attribute = attributeMandatory() ? getAttrValNotNull("attribute") : getAttrVal("attribute", null);
		regEx = getAttrValNotNull("regEx");
	}

	protected boolean attributeMandatory() {
		return true;
	}

	/** The value to match, or null. */
	protected abstract Object value(SusiTransactionData data);

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL l) throws CodeSystemException {
		Object val = value(data);
		boolean match = val != null && val.toString().matches(regEx);
		if (l.shouldLog().debug()) {
			l.debug(buildCfgHierarchyInfo() + " - " + getClass().getSimpleName() + " '" + attribute + "' :" + val + ", regEx :" + regEx + ", match :" + match);
		}
		return match;
	}
}
