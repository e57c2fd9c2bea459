package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The signature of the assertion does not verify.
 */
public class InvalidSecurityTokenException extends SAMLValidationException {

	private static final long serialVersionUID = 1L;

	public InvalidSecurityTokenException(String message, Throwable cause) {
		super(message, cause);
	}
}
