package com.lanbelor.saml.assertion.builders;

/**
 * A SAML assertion could not be read, written or built.
 */
public class GeneralSAMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public GeneralSAMLException(String message) {
		super(message);
	}

	public GeneralSAMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
