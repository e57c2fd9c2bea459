package com.lanbelor.susi.core.filter;

import com.lanbelor.susi.core.service.transaction.SusiTransactionData;

/**
 * Element "SysPropFilter": matches when the system property named by "attribute" is set and its
 * value matches "regEx", e.g. to activate an object on one node only.
 */
public class SysPropInstanceFilter extends RegExInstanceFilter {

	private static final long serialVersionUID = 1L;

	@Override
	protected Object value(SusiTransactionData data) {
		return System.getProperty(attribute);
	}
}
