package com.lanbelor.generalpurpose.utils.hl7.datetime;

/**
 * A value that is not a valid HL7 date/time.
 */
public class DataTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataTypeException(String message, Throwable cause) {
		super(message, cause);
	}
}
