/*
 * Drives one HTTP exchange at a time over an HttpURLConnection. connect opens the connection and
 * clears the last status, message and headers, send writes the body and checks the status, and
 * process or processJson read the answer fully. The connection and the last-response fields are
 * shared instance state, so connect must come before process, and a new connect replaces the
 * previous exchange. Failures are raised as SException: a failure to open the connection gives
 * UnableToOpenUrlConnection, and later stages give HttpRequestFailed.
 */
package com.lanbelor.susi.http;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.soap.connection.URLConnectionSetup;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * A plain HTTP(S) client for a configured WSE: connect(...) opens the connection (set up like the
 * SOAP client's: timeouts, connection properties, TLS from the WSE's SSLConfig) and adds the
 * given headers; the caller may still set request properties; process(body) sends the body (a
 * byte[], String, InputStream or null), checks the status against the success codes ("200" when
 * none are given) and returns the response body.
 */
public class SusiHttpClient {

	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD, OPTIONS
	}

	protected final WSE wse;
	protected final STL stl;
	protected final String purpose;
	/**
	 * The success codes are compared as strings against the numeric status, e.g. status 201
	 * becomes "201". A null set at construction means only "200" succeeds.
	 */
	protected final Set<String> successCodes;
	protected final Map<String, String> headers;
	protected final boolean logContent;

	/**
	 * Set by connect, and read by send and by the stream subclass; it keeps pointing at the
	 * connection opened last.
	 */
	protected HttpURLConnection connection = null;
	protected WSE connectedWse = null;
	/**
	 * Stays -1 until a response status is read after the latest connect.
	 */
	private int lastStatus = -1;
	private String lastMessage = null;
	private Map<String, List<String>> rspHeaders = null;

	public SusiHttpClient(WSE wse, STL stl, String purpose, Set<String> successCodes, boolean logContent) {
		this(wse, stl, purpose, successCodes, null, logContent);
	}

	public SusiHttpClient(WSE wse, STL stl, String purpose, Set<String> successCodes, Map<String, String> headers, boolean logContent) {
		this.wse = wse;
		this.stl = stl;
		this.purpose = purpose;
		this.successCodes = successCodes != null ? successCodes : Collections.singleton("200");
		this.headers = headers;
		this.logContent = logContent;
	}

	public HttpURLConnection connect(HttpMethod method) throws SException {
		return connect(wse, method);
	}

	/**
	 * The last-response fields are reset first, so if opening fails the getters report no response
	 * rather than the previous one.
	 */
	public HttpURLConnection connect(WSE target, HttpMethod method) throws SException {
		lastStatus = -1;
		lastMessage = null;
		rspHeaders = null;
		connectedWse = target;
		try {
			// Timeouts, connection properties and TLS come from URLConnectionSetup for the target.
			// The constructor headers are set afterwards, and callers may add more on the returned
			// connection before sending.
			HttpURLConnection c = (HttpURLConnection) new URLConnectionSetup().setup(target, stl, null).openConnection();
			c.setRequestMethod(method.name());
			c.setDoInput(true);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet())
					c.setRequestProperty(h.getKey(), h.getValue());
			}
			stl.debug(purpose + " - " + method + " " + target.url());
			connection = c;
			return c;
		}
		catch (IOException e) {
			throw new SException(SExceptionInfoSoap.UnableToOpenUrlConnection, purpose + " - " + target.url(), target.cfgKey(), e);
		}
	}

	/**
	 * Sends the body on the connection opened last and checks the answer; the response stream is
	 * left to the caller.
	 */
	protected InputStream send(Object body) throws SException {
		if (connection == null)
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + " - not connected", getClass().getName());
		stl.startPart(getClass(), purpose);
		stl.getActPart().setIsCommunicationPart();
		try {
			if (body != null) {
				// A String body is sent as UTF-8 bytes and a byte[] as it is. Any other non-null
				// body leaves b null and is then streamed as an InputStream.
				byte[] b = body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : body instanceof byte[] ? (byte[]) body : null;
				connection.setDoOutput(true);
				// A stream has no known length, so chunked mode with 8192-byte chunks sends it
				// without collecting it first. Only byte bodies are logged.
				if (b == null)
					connection.setChunkedStreamingMode(8192);
				if (logContent && b != null)
					stl.addContent(STLLevel.DEBUG, new STLContentByteArray(b, purpose + " request"));
				try (OutputStream out = connection.getOutputStream()) {
					if (b != null)
						out.write(b);
					else
						((InputStream) body).transferTo(out);
				}
			}
			// With a null body no output stream is opened, e.g. for GET. Reading the response code
			// sends the request and waits for the answer.
			lastStatus = connection.getResponseCode();
			lastMessage = connection.getResponseMessage();
			rspHeaders = connection.getHeaderFields();
			stl.debug(purpose + " - HTTP status " + lastStatus + " " + lastMessage);
			// For example, with the default codes a 404 reads the error stream as UTF-8 into the
			// exception text, and the input stream is not opened.
			if (!successCodes.contains(String.valueOf(lastStatus))) {
				InputStream err = connection.getErrorStream();
				String text = err != null ? new String(err.readAllBytes(), StandardCharsets.UTF_8) : "";
				throw new SException(SExceptionInfo.HttpRequestFailed, purpose + " - HTTP status " + lastStatus + " " + lastMessage + " " + text, connectedWse.url());
			}
			return connection.getInputStream();
		}
		catch (IOException e) {
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + " - " + e.getMessage(), connectedWse.url(), e);
		}
		finally {
			// Runs on every path, so the log part started above is always closed, even when an
			// exception is thrown.
			stl.stopActPart();
		}
	}

	public byte[] process(Object body) throws SException {
		// try-with-resources closes the response stream once it has been copied, unlike the stream
		// subclass, which returns it open.
		try (InputStream in = send(body)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			byte[] rsp = out.toByteArray();
			if (logContent)
				stl.addContent(STLLevel.DEBUG, new STLContentByteArray(rsp, purpose + " response"));
			return rsp;
		}
		catch (IOException e) {
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + " - " + e.getMessage(), connectedWse.url(), e);
		}
	}

	public byte[] httpRq(HttpMethod method) throws SException {
		return httpRq(method, null);
	}

	/**
	 * Each call opens a new connection, so one client can make successive requests one after
	 * another.
	 */
	public byte[] httpRq(HttpMethod method, byte[] body) throws SException {
		connect(method);
		return process(body);
	}

	/**
	 * The answer of the connection opened last, as JSON.
	 */
	public JSONObject processJson() throws SException {
		// Sends no body on the connection opened last. Without an earlier connect, send throws
		// "not connected".
		byte[] rsp = process(null);
		try {
			// The answer is decoded as UTF-8 whatever charset the response declares. Text that is
			// not a JSON object is reported as HttpRequestFailed.
			return new JSONObject(new String(rsp, StandardCharsets.UTF_8));
		}
		catch (JSONException e) {
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + " - response is no JSON object: " + e.getMessage(), connectedWse.url(), e);
		}
	}

	public Map<String, List<String>> getHttpRspHeaders() {
		return rspHeaders;
	}

	public int lastHttpRspStatus() {
		return lastStatus;
	}

	public String lastHttpRspMessage() {
		return lastMessage;
	}
}
