package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The assertion carries a condition that the validator does not know.
 */
public class UnknownConditionsException extends SAMLConditionsException {

	private static final long serialVersionUID = 1L;

	public UnknownConditionsException(String message) {
		super(message);
	}
}
