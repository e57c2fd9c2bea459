package com.lanbelor.susi.core.filter;

import com.lanbelor.susi.core.service.transaction.SusiTransactionData;

/**
 * Element "DataMapFilter": matches when the object cached in the transaction data under the key
 * "attribute" is present and its text matches "regEx".
 */
public class DataMapInstanceFilter extends RegExInstanceFilter {

	private static final long serialVersionUID = 1L;

	@Override
	protected Object value(SusiTransactionData data) {
		return data.getCachedObject(attribute);
	}
}
