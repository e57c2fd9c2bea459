package com.lanbelor.translog.soap.contents;

import com.lanbelor.translog.log.obj.STLContent;

import jakarta.servlet.http.HttpServletRequest;

/**
 * A received HTTP request: its values are taken when it is recorded (a servlet container may reuse
 * the request object once the call returned).
 */
public class STLHttpRqContent extends STLContent<String> {

	private String method;
	private String requestURL;
	private String requestURI;
	private String queryString;
	private String remoteAddr;
	private String remoteHost;

	public STLHttpRqContent(HttpServletRequest rq, String description) {
		super(null, description);
		setContent(rq);
	}

	/** Takes the values of this request (e.g. the wrapper an asynchronous transaction goes on with). */
	public void setContent(HttpServletRequest rq) {
		method=rq.getMethod();
		requestURL=String.valueOf(rq.getRequestURL());
		requestURI=rq.getRequestURI();
		queryString=rq.getQueryString();
		remoteAddr=rq.getRemoteAddr();
		remoteHost=rq.getRemoteHost();
	}

	public String getRequestURL() { return requestURL; }

	public String getRequestURI() { return requestURI; }

	public String getQueryString() { return queryString; }

	public String getRemoteAddr() { return remoteAddr; }

	public String getRemoteHost() { return remoteHost; }

	@Override
	public String asText() { return method + " " + requestURL + (queryString == null ? "" : "?" + queryString) + " from " + remoteAddr + " (" + remoteHost + ")"; }
}
