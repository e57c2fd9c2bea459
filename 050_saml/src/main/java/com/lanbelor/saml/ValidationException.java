package com.lanbelor.saml;

/**
 * A security token or its parts failed a validation.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
