package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The signature of the assertion has no KeyInfo.
 */
public class NoKeyInfoInSignatureOfSAMLAssertionException extends SAMLValidationException {

	private static final long serialVersionUID = 1L;

	public NoKeyInfoInSignatureOfSAMLAssertionException(String message) {
		super(message);
	}
}
