package com.lanbelor.codesystem.exception;

/**
 * Thrown when a required code object is missing.
 */
public class CodeSystemItemNotFoundException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemItemNotFoundException(String message) {
		super(message);
	}
}
