package com.lanbelor.security.ssl;

/**
 * No SSL handler is registered under the key asked for.
 */
public class SSLHandlerNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public SSLHandlerNotFoundException(String key) {
		super("no SSL handler registered for key :" + key);
	}
}
