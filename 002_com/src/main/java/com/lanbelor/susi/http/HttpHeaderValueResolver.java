/*
 * Reads a value from the HTTP request header named in the configuration, taking the servlet
 * request out of the transaction data. If the data carries no HTTP request, the single form passes
 * null to mapValue and the list form passes an empty list, so a transaction that is not HTTP still
 * goes through the same mapping as one without the header.
 */
package com.lanbelor.susi.http;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Element "HttpHeaderValueResolver": the value of the HTTP request header named by "header"
 * (mapped and checked like every resolver); the list form gives every value of that header.
 */
public class HttpHeaderValueResolver extends ValueResolverBase<Object> {

	private static final long serialVersionUID = 1L;

	private String header = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The header name is read once at init, so every request of this resolver looks up the
		// same header.
		header = getAttrValNotNull("header");
	}

	private HttpServletRequest request(SusiTransactionData data) {
		return data instanceof SusiHttpTransactionData ? ((SusiHttpTransactionData) data).httpRq() : null;
	}

	@Override
	public String resolveValue(SusiTransactionData data, Object e, STL stl) throws SException {
		HttpServletRequest rq = request(data);
		// The servlet getHeader returns the first value when the header repeats and null when it
		// is absent. The trace line shows the value after mapping.
		String v = mapValue(rq == null ? null : rq.getHeader(header), stl);
		if (stl.shouldLog().trace())
			stl.trace(buildCfgHierarchyInfo() + " - http header '" + header + "' :" + v);
		return v;
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData data, Object e, STL stl) throws SException {
		HttpServletRequest rq = request(data);
		List<String> l = new ArrayList<>();
		// The servlet API allows getHeaders to return null when the container denies header
		// access, so this check is needed. Collections.list keeps the values in the order the
		// enumeration gives them.
		if (rq != null && rq.getHeaders(header) != null)
			l.addAll(Collections.list(rq.getHeaders(header)));
		return mapValue(l, stl);
	}

	@Override
	public ValuesResolverType type() {
		return ValuesResolverType.HTTP_HEADER;
	}
}
