/*
 * Wraps an existing WSE under a different url. url, URL, host, isSecure and toString use the
 * wrapper's own url. Every other setting (timeouts, SSL, delegation and connection lists, key,
 * probe) comes from the wrapped endpoint. The constructor rejects a null endpoint or a null url
 * with an SException, so both fields are non-null afterwards.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectPropertyList;
import com.lanbelor.config.interfaces.security.AssertionDelegationList;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.config.interfaces.security.TokenDelegationList;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

import java.net.MalformedURLException;
import java.net.URL;

public class WSEWrapped implements WSE {
	private WSE wse = null;
	private String url = null;

	/**
	 * The endpoint is checked first, so the url error message can call wse.cfgKey() without a null
	 * endpoint.
	 */
	public WSEWrapped(WSE wse, String url) throws SException {
		super();
		this.wse = wse;
		if (wse == null)
			throw new SException(SExceptionInfo.WSEIsNull,
					"passed WSE is null - unable to create WSEWrapped for url :"+ url);
		this.url = url;
		if (url == null)
			throw new SException(SExceptionInfo.WSEIsNull,
					"passed URL is null - unable to create WSEWrapped for wse :"
							+ wse.cfgKey());
	}

	@Override
	public String cfgKey() {
		return wse.cfgKey();
	}

	@Override
	public String type() {
		return wse.type();
	}

	@Override
	public SSLConfig sslConfig(SSLConfigType type) throws Exception {
		return wse.sslConfig(type);
	}

	@Override
	public SSLConfig sslConfig(String name) throws Exception {
		return wse.sslConfig(name);
	}

	@Override
	public int connecTimeout() {
		return wse.connecTimeout();
	}

	public String url() {
		return url;
	}

	/**
	 * Parses the url again on every call and caches nothing.
	 */
	public URL URL() throws MalformedURLException {
		return new URL(url);
	}

	public boolean isSecure() {
		return url.startsWith("https");
	}

	public AssertionDelegationList assertionsDelegationList() {
		return wse.assertionsDelegationList();
	}

	@Override
	public int readTimeout() {
		return wse.readTimeout();
	}

	public String toString() {
		return "WSE[" + url + "]";
	}

	/**
	 * Host of the wrapper url; a malformed url is rethrown as an unchecked exception.
	 */
	public String host() {
		try {
			return URL().getHost();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public String probe() {
		return wse.probe();
	}

	public WSEConnectPropertyList connectionProperties() {
		return wse.connectionProperties();
	}

	/**
	 * The key stays that of the wrapped endpoint, so two wrappers of one endpoint with different
	 * urls share a key.
	 */
	public String getWseKey() {
		return wse.getWseKey();
	}

	public TokenDelegationList tokensDelegationList() {
		return wse.tokensDelegationList();
	}

	public boolean userNameTokenSupported() {
		return wse.userNameTokenSupported();
	}
	

}
