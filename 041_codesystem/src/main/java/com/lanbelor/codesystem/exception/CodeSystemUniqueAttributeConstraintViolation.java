package com.lanbelor.codesystem.exception;

/**
 * Thrown when an attribute that must be unique is not.
 */
public class CodeSystemUniqueAttributeConstraintViolation extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemUniqueAttributeConstraintViolation(String message) {
		super(message);
	}
}
