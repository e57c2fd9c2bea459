package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The signing certificate of the assertion is not trusted by the trust store.
 */
public class UnableToFindACertificateInTheTruststoreException extends SAMLValidationException {

	private static final long serialVersionUID = 1L;

	public UnableToFindACertificateInTheTruststoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
