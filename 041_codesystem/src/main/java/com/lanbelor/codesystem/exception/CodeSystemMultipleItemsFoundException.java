package com.lanbelor.codesystem.exception;

/**
 * Thrown when more than one code object matches where one is expected.
 */
public class CodeSystemMultipleItemsFoundException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemMultipleItemsFoundException(String message) {
		super(message);
	}
}
