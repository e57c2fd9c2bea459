package com.lanbelor.susi.core.resource.cert;

/**
 * Element "TokenIssuerKeyStore": the key store a token issuer signs with; a {@link KeyStoreCfgImpl}
 * found under its own element name.
 */
public class TokenIssuerKeyStore extends KeyStoreCfgImpl {

	private static final long serialVersionUID = 1L;
}
