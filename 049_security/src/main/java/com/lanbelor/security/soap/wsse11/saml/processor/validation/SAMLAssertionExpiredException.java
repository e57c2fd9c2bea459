package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The NotOnOrAfter of the assertion has passed, beyond the allowed time drift.
 */
public class SAMLAssertionExpiredException extends SAMLConditionsException {

	private static final long serialVersionUID = 1L;

	public SAMLAssertionExpiredException(String message) {
		super(message);
	}
}
