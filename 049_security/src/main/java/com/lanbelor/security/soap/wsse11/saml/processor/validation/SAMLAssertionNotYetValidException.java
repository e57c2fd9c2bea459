package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The NotBefore of the assertion lies in the future, beyond the allowed time drift.
 */
public class SAMLAssertionNotYetValidException extends SAMLConditionsException {

	private static final long serialVersionUID = 1L;

	public SAMLAssertionNotYetValidException(String message) {
		super(message);
	}
}
