/*
 * Checked exception for a failed id generation that keeps the underlying cause.
 */
package com.lanbelor.generalpurpose.utils.id;

/**
 * No id could be generated.
 */
public class IDGeneratorException extends Exception {

	private static final long serialVersionUID = 1L;

	public IDGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}
}
