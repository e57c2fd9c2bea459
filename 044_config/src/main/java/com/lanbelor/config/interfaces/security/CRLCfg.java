package com.lanbelor.config.interfaces.security;

import java.security.cert.X509CRL;
import java.util.List;

/**
 * The certificate revocation lists of an SSL configuration.
 */
public interface CRLCfg {

	/** The revocation lists; empty or null when none are configured. */
	List<X509CRL> getCRL();
}
