package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The Conditions of a SAML assertion are not met.
 */
public class SAMLConditionsException extends SAMLValidationException {

	private static final long serialVersionUID = 1L;

	public SAMLConditionsException(String message) {
		super(message);
	}
}
