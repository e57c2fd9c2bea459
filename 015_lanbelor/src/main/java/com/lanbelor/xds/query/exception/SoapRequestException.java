package com.lanbelor.xds.query.exception;

/** A request to a remote service that failed. */
public class SoapRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public SoapRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
