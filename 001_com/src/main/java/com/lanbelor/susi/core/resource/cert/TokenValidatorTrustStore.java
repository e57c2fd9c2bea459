package com.lanbelor.susi.core.resource.cert;

/**
 * Element "TokenValidatorTrustStore": the trust store tokens are validated against; a
 * {@link TrustStoreCfgImpl} found under its own element name.
 */
public class TokenValidatorTrustStore extends TrustStoreCfgImpl {

	private static final long serialVersionUID = 1L;
}
