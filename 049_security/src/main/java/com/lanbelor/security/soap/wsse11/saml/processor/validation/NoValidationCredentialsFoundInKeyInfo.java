package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The KeyInfo of the signature holds neither a certificate nor a key of a trusted certificate.
 */
public class NoValidationCredentialsFoundInKeyInfo extends SAMLValidationException {

	private static final long serialVersionUID = 1L;

	public NoValidationCredentialsFoundInKeyInfo(String message) {
		super(message);
	}

	public NoValidationCredentialsFoundInKeyInfo(String message, Throwable cause) {
		super(message, cause);
	}
}
