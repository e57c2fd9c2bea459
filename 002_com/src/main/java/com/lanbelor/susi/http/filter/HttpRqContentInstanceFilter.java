package com.lanbelor.susi.http.filter;

import com.lanbelor.susi.core.filter.RegExInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionData;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Element "HttpRqFilter": matches when a part of the HTTP request matches "regEx". "attribute"
 * names the part: "method", "query", "contentType", else the HTTP header of that name.
 */
public class HttpRqContentInstanceFilter extends RegExInstanceFilter {

	private static final long serialVersionUID = 1L;

	@Override
	protected Object value(SusiTransactionData data) {
		HttpServletRequest rq = data instanceof SusiHttpTransactionData ? ((SusiHttpTransactionData) data).httpRq() : null;
		if (rq == null)
			return null;
		if (attribute.equals("method"))
			return rq.getMethod();
		if (attribute.equals("query"))
			return rq.getQueryString();
		if (attribute.equals("contentType"))
			return rq.getContentType();
		return rq.getHeader(attribute);
	}
}
