package com.lanbelor.config.interfaces;

import com.lanbelor.config.interfaces.security.AssertionDelegationList;
import com.lanbelor.config.interfaces.security.TokenDelegationList;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A web-service endpoint: its URL, the connection properties (HTTP headers) sent with each request
 * and the security tokens delegated to it.
 */
public interface WSE extends EndpointCfg {

	String url();

	URL URL() throws MalformedURLException;

	/** Key of the WSE element in the configuration. */
	String getWseKey();

	/** Probe request configured for availability checks, or null. */
	String probe();

	WSEConnectPropertyList connectionProperties();

	AssertionDelegationList assertionsDelegationList();

	/** Tokens (SAML assertions, JWTs, ...) to forward to this endpoint, or null. */
	TokenDelegationList tokensDelegationList();

	/** Whether a WS-Security UsernameToken may be sent to this endpoint. */
	boolean userNameTokenSupported();
}
