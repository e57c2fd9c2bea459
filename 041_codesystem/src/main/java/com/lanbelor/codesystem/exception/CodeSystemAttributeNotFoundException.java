package com.lanbelor.codesystem.exception;

/**
 * Thrown when a required attribute is missing.
 */
public class CodeSystemAttributeNotFoundException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemAttributeNotFoundException(String message) {
		super(message);
	}
}
