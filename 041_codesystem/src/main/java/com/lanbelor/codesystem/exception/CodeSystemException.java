package com.lanbelor.codesystem.exception;

/**
 * Checked exception of the configuration (code system) layer. An SException is passed as the
 * cause through the Throwable constructors.
 */
public class CodeSystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public CodeSystemException(String message) {
		super(message);
	}

	public CodeSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodeSystemException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
