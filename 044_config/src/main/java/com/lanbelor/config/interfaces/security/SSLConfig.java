package com.lanbelor.config.interfaces.security;

import java.util.List;

/**
 * A TLS setup: key store, trust store, revocation list, algorithm of the key and trust manager
 * factories, TLS version and cipher suites.
 */
public interface SSLConfig {

	String cfgKey();

	boolean hasSSLConfigType(SSLConfigType type);

	KeyStoreCfg keyStore();

	TrustStoreCfg trustStore();

	CRLCfg crl();

	/** Algorithm of the key and trust manager factories, e.g. "SunX509". */
	String algorithm();

	/** TLS protocol version, e.g. "TLSv1.2". */
	String tlsVersion();

	List<String> cipherSuites();

	/** Whether the SSL handler of this configuration has been set up. */
	boolean sslSetupDone();

	void sslSetupDone(boolean done);
}
