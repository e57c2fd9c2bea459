package com.lanbelor.codesystem.exception;

/**
 * Thrown when a code system cannot be found.
 */
public class CodeSystemNotExistsException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemNotExistsException(String message) {
		super(message);
	}
}
