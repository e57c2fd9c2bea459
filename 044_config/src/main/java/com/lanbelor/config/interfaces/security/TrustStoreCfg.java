package com.lanbelor.config.interfaces.security;

import com.lanbelor.exception.SException;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.TrustManager;

/**
 * A loaded trust store, its trusted certificates and, when an alias is configured, that alias's
 * certificates.
 */
public interface TrustStoreCfg {

	String cfgKey();

	KeyStore trustStore();

	/** The configured alias, or null. */
	String trustStoreAlias();

	X509Certificate trustStoreAliasCertificate();

	List<X509Certificate> trustStoreAliasCertificateChain();

	List<X509Certificate> trustedCertificates();

	TrustManager[] createTrustManagers(String algorithm) throws SException;
}
