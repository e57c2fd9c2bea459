package com.lanbelor.config.interfaces.security;

import com.lanbelor.exception.SException;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.KeyManager;

/**
 * A loaded key store and, when an alias is configured, the key and certificates of that alias.
 */
public interface KeyStoreCfg {

	KeyStore keyStore();

	String keyStorePwd();

	/** The configured alias, or null. */
	String keyStoreAlias();

	PrivateKey keyStoreAliasKey();

	X509Certificate keyStoreAliasCertificate();

	List<X509Certificate> keystoreAliasCertificateChain();

	KeyManager[] createKeyManagers(String algorithm) throws SException;
}
