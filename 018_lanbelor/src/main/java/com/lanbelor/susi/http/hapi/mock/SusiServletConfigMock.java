package com.lanbelor.susi.http.hapi.mock;

import java.util.Map;

/**
 * Servlet configuration mock of SusiFhirTestBaseServer: the context parameters SUSI_CS and CS_IMPL, the servlet's init parameters
 * susiURLPattern, susiJoinPath and those of the map (may be null).
 */
public class SusiServletConfigMock extends com.lanbelor.susi.http.mocks.SusiServletConfigMock {

	private final String CS_IMPL, susiJoinPath;
	private final Map<String, String> initParameters;

	public SusiServletConfigMock(String SUSI_CS, String servletName, String urlPattern, String CS_IMPL, String susiJoinPath,
			Map<String, String> initParameters) {
		super(SUSI_CS, servletName, urlPattern);
		this.CS_IMPL = CS_IMPL;
		this.susiJoinPath = susiJoinPath;
		this.initParameters = initParameters;
	}

	@Override
	protected String contextInitParameter(String p) {
		return p.equals("CS_IMPL") ? CS_IMPL : super.contextInitParameter(p);
	}

	@Override
	public String getInitParameter(String p) {
		if ("susiJoinPath".equals(p))
			return susiJoinPath;
		return initParameters != null && initParameters.containsKey(p) ? initParameters.get(p) : super.getInitParameter(p);
	}
}
