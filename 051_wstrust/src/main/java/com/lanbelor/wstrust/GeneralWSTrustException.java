package com.lanbelor.wstrust;

/**
 * Failure of the WS-Trust library: a request or response that cannot be built, marshalled,
 * unmarshalled or read.
 */
public class GeneralWSTrustException extends Exception {

	private static final long serialVersionUID = 1L;

	public GeneralWSTrustException(String message) {
		super(message);
	}

	public GeneralWSTrustException(String message, Throwable cause) {
		super(message, cause);
	}
}
