package com.lanbelor.config.interfaces;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;

/**
 * A configured network endpoint (web service, TCP or UDP): its host, timeouts in milliseconds,
 * whether it is secured and the SSL configuration that applies to it.
 */
public interface EndpointCfg {

	/** Configuration key of the endpoint, used in log lines and error locations. */
	String cfgKey();

	/** Endpoint type, e.g. "WSE", "TCP", "UDP". */
	String type();

	String host();

	int connecTimeout();

	int readTimeout();

	boolean isSecure();

	/** The SSL configuration of the given side for this endpoint, or null when none is configured. */
	SSLConfig sslConfig(SSLConfigType type) throws Exception;

	/** The SSL configuration with the given name for this endpoint. */
	SSLConfig sslConfig(String name) throws Exception;
}
