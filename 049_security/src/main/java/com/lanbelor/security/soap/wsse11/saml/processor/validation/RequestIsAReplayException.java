package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * A one-time-use assertion is presented a second time.
 */
public class RequestIsAReplayException extends SAMLValidationException {

	private static final long serialVersionUID = 1L;

	public RequestIsAReplayException(String message) {
		super(message);
	}
}
