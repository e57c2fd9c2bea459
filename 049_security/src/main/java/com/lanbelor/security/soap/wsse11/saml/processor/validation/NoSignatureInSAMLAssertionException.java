/*
 * Thrown by AssertionValidator, first of all its checks, when an assertion carries no signature.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The assertion is not signed.
 */
public class NoSignatureInSAMLAssertionException extends SAMLValidationException {

	private static final long serialVersionUID = 1L;

	public NoSignatureInSAMLAssertionException(String message) {
		super(message);
	}
}
