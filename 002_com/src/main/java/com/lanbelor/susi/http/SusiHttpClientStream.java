package com.lanbelor.susi.http;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

/**
 * The HTTP client for large answers: process(body) hands back the response stream unread (the
 * caller closes it).
 */
public class SusiHttpClientStream extends SusiHttpClient {

	public SusiHttpClientStream(WSE wse, STL stl, String purpose, Set<String> successCodes, boolean logContent) {
		super(wse, stl, purpose, successCodes, logContent);
	}

	public SusiHttpClientStream(WSE wse, STL stl, String purpose, Set<String> successCodes, Map<String, String> headers, boolean logContent) {
		super(wse, stl, purpose, successCodes, headers, logContent);
	}

	/**
	 * With a SAML assertion (base64) it goes in the Authorization header as "IHE-SAML", the token
	 * type the HTTP assertion extraction reads.
	 */
	public HttpURLConnection connect(WSE target, HttpMethod method, String base64Assertion) throws SException {
		HttpURLConnection c = connect(target, method);
		if (base64Assertion != null)
			c.setRequestProperty("Authorization", "IHE-SAML " + base64Assertion);
		return c;
	}

	public InputStream process(byte[] body) throws SException {
		return send(body);
	}

	public String responseHeader(String name) {
		return connection != null ? connection.getHeaderField(name) : null;
	}
}
