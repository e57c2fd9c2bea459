package com.lanbelor.saml.assertion.builders.attributes;

/**
 * A part of a SAML attribute could not be created.
 */
public class SAMLGenerationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAMLGenerationException(String message) {
		super(message);
	}

	public SAMLGenerationException(String message, Throwable cause) {
		super(message, cause);
	}
}
