/*
 * Builds a servlet request from raw bytes so HTTP handling can run without a container. The
 * constructor parses everything once, fixing method, scheme, host, port, path, query, headers and
 * body, and derives the servlet path from the URL pattern. The getters then only read those
 * fields, except that parameters are parsed again from the query on each call. The body is served
 * from one shared byte stream, so getInputStream and getReader consume the same bytes.
 */
package com.lanbelor.susi.http.mocks;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jakarta.servlet.AsyncContext;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.ReadListener;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletConnection;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpUpgradeHandler;
import jakarta.servlet.http.Part;

/**
 * Request stub for tests. Without a scheme the data is the body of a POST to the URL pattern;
 * with a scheme the data is a whole HTTP/1.1 request as sent on the wire ("GET http://h:1/p?q
 * HTTP/1.1", header lines, a blank line, the body), lines ending in "\n" or "\r\n". The URL
 * pattern of the servlet (e.g. "/fhir/*") splits the path into servlet path and path info; the
 * context path is "". Attributes are kept; sessions, users, parts and async are not supported
 * (null or false).
 */
public class SusiHttpServletRequestMock implements HttpServletRequest {

	private String method = "POST";
	private String scheme = "http";
	private String host = "localhost";
	private int port = 80;
	private String path = "/";
	private String query = null;
	/**
	 * Header names compare case-insensitively, so "content-type" finds a "Content-Type" line; a
	 * repeated header keeps all its values in order.
	 */
	private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Object> attributes = new HashMap<>();
	private final String servletPath;
	private final byte[] body;
	/**
	 * Every ServletInputStream and reader handed out reads this one stream, so bytes read through
	 * one are gone for the others.
	 */
	private final ByteArrayInputStream in;
	private String characterEncoding = null;

	public SusiHttpServletRequestMock(byte[] data, String scheme, String urlPattern) {
		String pattern = urlPattern == null ? "" : urlPattern.replaceAll("/?\\*$", "");
		if (scheme == null) {
			body = data;
			path = pattern.length() > 0 ? pattern : "/";
		} else {
			this.scheme = scheme;
			int end = headerEnd(data);
			// ISO-8859-1 maps each byte to one char; splitting on \r?\n accepts both line endings.
			String[] lines = new String(data, 0, end, StandardCharsets.ISO_8859_1).split("\r?\n");
			// The request line needs method and target separated by a space; a missing target
			// throws ArrayIndexOutOfBoundsException, and an invalid URI makes URI.create throw
			// IllegalArgumentException.
			String[] rqLine = lines[0].trim().split(" ");
			method = rqLine[0];
			URI uri = URI.create(rqLine[1]);
			// A path-only target such as "/p?q" has no host, so host and port keep localhost and
			// 80, even for https.
			if (uri.getHost() != null) {
				host = uri.getHost();
				port = uri.getPort() > 0 ? uri.getPort() : (scheme.equals("https") ? 443 : 80);
			}
			path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
			query = uri.getRawQuery();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				// Lines without a colon, or starting with one, are skipped; name and value are
				// trimmed, so "Accept: a" stores "a".
				if (colon > 0)
					headers.computeIfAbsent(lines[i].substring(0, colon).trim(), k -> new ArrayList<>()).add(lines[i].substring(colon + 1).trim());
			}
			// Skips the blank line: for "\r\n\r\n" end is the first \r, so the body starts 4 bytes
			// later, for "\n\n" 2 later. Example: "GET /p HTTP/1.1\n\nab" gives end 15 and body
			// "ab". Without a blank line end is the data length, and min keeps the start in range
			// for an empty body.
			int bodyStart = Math.min(data.length, end + (end + 1 < data.length && data[end] == '\r' ? 4 : 2));
			body = Arrays.copyOfRange(data, bodyStart, data.length);
		}
		servletPath = pattern.length() > 0 && path.startsWith(pattern) ? pattern : "";
		in = new ByteArrayInputStream(body == null ? new byte[0] : body);
	}

	/** the index of the blank line ending the header block (the data length if there is none) */
	private static int headerEnd(byte[] d) {
		// Both endings are tested at each position, so the earliest blank line wins; for
		// "\r\n\r\n" the index of its first \r is returned, which the constructor needs to skip 4
		// bytes.
		for (int i = 0; i + 1 < d.length; i++) {
			if (d[i] == '\n' && d[i + 1] == '\n')
				return i;
			if (i + 3 < d.length && d[i] == '\r' && d[i + 1] == '\n' && d[i + 2] == '\r' && d[i + 3] == '\n')
				return i;
		}
		return d.length;
	}

	/**
	 * Only the URL query is read, never the body. Keys and values are URL-decoded as UTF-8,
	 * repeated keys collect values in order, a key without "=" gets "". Example: "a=1&b&a=%202"
	 * gives a=["1"," 2"], b=[""].
	 */
	private Map<String, String[]> parameters() {
		Map<String, List<String>> m = new LinkedHashMap<>();
		if (query != null) {
			for (String p : query.split("&")) {
				if (p.isEmpty())
					continue;
				int eq = p.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8);
				String v = eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8);
				m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}
		Map<String, String[]> r = new LinkedHashMap<>();
		m.forEach((k, v) -> r.put(k, v.toArray(new String[0])));
		return r;
	}

	public String getAuthType() {
		return null;
	}

	public Cookie[] getCookies() {
		return null;
	}

	public long getDateHeader(String name) {
		return -1;
	}

	public String getHeader(String name) {
		List<String> l = headers.get(name);
		return l == null ? null : l.get(0);
	}

	public Enumeration<String> getHeaders(String name) {
		return Collections.enumeration(headers.getOrDefault(name, Collections.emptyList()));
	}

	public Enumeration<String> getHeaderNames() {
		return Collections.enumeration(headers.keySet());
	}

	public int getIntHeader(String name) {
		String v = getHeader(name);
		// Throws NumberFormatException when the header value is not an integer.
		return v == null ? -1 : Integer.parseInt(v);
	}

	public String getMethod() {
		return method;
	}

	public String getPathInfo() {
		// Path is at least "/", so with an empty servlet path the whole path is returned as path
		// info.
		String info = path.substring(servletPath.length());
		return info.isEmpty() ? null : info;
	}

	public String getPathTranslated() {
		return null;
	}

	public String getContextPath() {
		return "";
	}

	public String getQueryString() {
		return query;
	}

	public String getRemoteUser() {
		return null;
	}

	public boolean isUserInRole(String role) {
		return false;
	}

	public Principal getUserPrincipal() {
		return null;
	}

	public String getRequestedSessionId() {
		return null;
	}

	public String getRequestURI() {
		return path;
	}

	public StringBuffer getRequestURL() {
		return new StringBuffer(scheme + "://" + host + ":" + port + path);
	}

	public String getServletPath() {
		return servletPath;
	}

	public HttpSession getSession(boolean create) {
		return null;
	}

	public HttpSession getSession() {
		return null;
	}

	public String changeSessionId() {
		return null;
	}

	public boolean isRequestedSessionIdValid() {
		return false;
	}

	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean authenticate(HttpServletResponse response) {
		return false;
	}

	public void login(String user, String password) {
	}

	public void logout() {
	}

	public Collection<Part> getParts() {
		return null;
	}

	public Part getPart(String name) {
		return null;
	}

	public <T extends HttpUpgradeHandler> T upgrade(Class<T> c) {
		return null;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public void setCharacterEncoding(String env) {
		characterEncoding = env;
	}

	public int getContentLength() {
		// Only body-only mode with null data reports -1; an empty body gives 0.
		return body == null ? -1 : body.length;
	}

	public long getContentLengthLong() {
		return getContentLength();
	}

	public String getContentType() {
		return getHeader("Content-Type");
	}

	public ServletInputStream getInputStream() {
		return new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				// available() on a byte array stream counts unread bytes, so this becomes true
				// once the body is consumed.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				throw new UnsupportedOperationException("the mock is read blocking");
			}
		};
	}

	public String getParameter(String name) {
		String[] v = parameters().get(name);
		return v == null ? null : v[0];
	}

	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameters().keySet());
	}

	public String[] getParameterValues(String name) {
		return parameters().get(name);
	}

	public Map<String, String[]> getParameterMap() {
		return parameters();
	}

	public String getProtocol() {
		return "HTTP/1.1";
	}

	public String getScheme() {
		return scheme;
	}

	public String getServerName() {
		return host;
	}

	public int getServerPort() {
		return port;
	}

	public BufferedReader getReader() throws IOException {
		// Falls back to UTF-8 when no encoding was set; an unknown name throws
		// UnsupportedEncodingException.
		return new BufferedReader(new InputStreamReader(in, characterEncoding != null ? characterEncoding : "UTF-8"));
	}

	public String getRemoteAddr() {
		return "127.0.0.1";
	}

	public String getRemoteHost() {
		return "localhost";
	}

	public void setAttribute(String name, Object o) {
		attributes.put(name, o);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public Enumeration<Locale> getLocales() {
		return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
	}

	public boolean isSecure() {
		return scheme.equals("https");
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public int getRemotePort() {
		return 0;
	}

	public String getLocalName() {
		return host;
	}

	public String getLocalAddr() {
		return "127.0.0.1";
	}

	public int getLocalPort() {
		return port;
	}

	public ServletContext getServletContext() {
		return null;
	}

	public AsyncContext startAsync() {
		throw new IllegalStateException("no async in the mock");
	}

	public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse) {
		throw new IllegalStateException("no async in the mock");
	}

	public boolean isAsyncStarted() {
		return false;
	}

	public boolean isAsyncSupported() {
		return false;
	}

	public AsyncContext getAsyncContext() {
		return null;
	}

	public DispatcherType getDispatcherType() {
		return DispatcherType.REQUEST;
	}

	public String getRequestId() {
		return null;
	}

	public String getProtocolRequestId() {
		return "";
	}

	public ServletConnection getServletConnection() {
		return null;
	}
}
