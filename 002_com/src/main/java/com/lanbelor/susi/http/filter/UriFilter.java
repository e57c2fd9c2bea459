package com.lanbelor.susi.http.filter;

import com.lanbelor.susi.core.filter.RegExInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionData;

/**
 * Element "UriFilter": matches when the request path behind the servlet (contextExt, e.g.
 * "v1/Patient" for /ctx/Service/v1/Patient) matches "regEx".
 */
public class UriFilter extends RegExInstanceFilter {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean attributeMandatory() {
		return false;
	}

	@Override
	protected Object value(SusiTransactionData data) {
		return data instanceof SusiHttpTransactionData ? ((SusiHttpTransactionData) data).contextExt() : null;
	}
}
