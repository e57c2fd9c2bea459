package com.lanbelor.saml.assertion.builders;

/**
 * The value asked for is not in the assertion.
 */
public class NullValueSAMLException extends GeneralSAMLException {

	private static final long serialVersionUID = 1L;

	public NullValueSAMLException(String message) {
		super(message);
	}
}
