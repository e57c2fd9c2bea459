package com.lanbelor.security.soap.wsse11;

/**
 * A WS-Security header could not be written or processed; the cause is the WSS4J exception when
 * there is one.
 */
public class WSSE11SoapException extends Exception {

	private static final long serialVersionUID = 1L;

	public WSSE11SoapException(String message) {
		super(message);
	}

	public WSSE11SoapException(String message, Throwable cause) {
		super(message, cause);
	}
}
