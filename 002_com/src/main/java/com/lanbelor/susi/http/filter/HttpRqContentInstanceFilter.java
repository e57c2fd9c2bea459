package com.lanbelor.susi.http.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Element "HttpRqFilter": matches when a part of the HTTP request matches "regEx". "attribute"
 * names the part: "method", "query", "contentType", else the HTTP header of that name.
 */
public class HttpRqContentInstanceFilter extends SusiBaseInstanceFilter {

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
		HttpServletRequest rq = data instanceof SusiHttpTransactionData ? ((SusiHttpTransactionData) data).httpRq() : null;
		String val = null;
		if (rq != null) {
			if (attribute.equals("method"))
				val = rq.getMethod();
			else if (attribute.equals("query"))
				val = rq.getQueryString();
			else if (attribute.equals("contentType"))
				val = rq.getContentType();
			else
				val = rq.getHeader(attribute);
		}
		boolean match = val != null && val.matches(regEx);
		if (l.shouldLog().debug()) {
			l.debug(buildCfgHierarchyInfo() + " - request " + attribute + " :" + val + ", regEx :" + regEx + ", match :" + match);
		}
		return match;
	}
}
