package com.lanbelor.susi.http.hapi.mock;

import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.hapi.SusiUtil;
import com.lanbelor.susi.http.mocks.SusiHttpServletRequestMock;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Request mock of SusiFhirTestBaseServer: the whole raw HTTP request (request line with the URL, headers, blank line, body) as
 * SusiHttpServletRequestMock reads it, for a servlet mapped to the URL pattern.
 */
public class SusiHttpHapiServletRequestMock extends SusiHttpServletRequestMock {

	public SusiHttpHapiServletRequestMock(byte[] rawHttpRequest, String scheme, String urlPattern, String url) {
		super(rawHttpRequest, scheme, urlPattern);
	}

	/** the log and the service of the request, in the request attributes where SusiUtil reads them */
	public void init(STLSoap stl, SusiService service) {
		setAttribute(SusiUtil.ATTRIBUTE_STL, stl);
		setAttribute(SusiUtil.ATTRIBUTE_SERVICE, service);
	}
}
