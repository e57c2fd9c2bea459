package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The audiences of the assertion do not match the expected ones.
 */
public class AudienceRestrictionException extends SAMLConditionsException {

	private static final long serialVersionUID = 1L;

	public AudienceRestrictionException(String message) {
		super(message);
	}
}
