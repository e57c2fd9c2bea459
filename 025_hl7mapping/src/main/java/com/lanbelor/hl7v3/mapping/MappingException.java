package com.lanbelor.hl7v3.mapping;

/**
 * A value of an HL7 v3 message that cannot be mapped to HL7 v2 (or back).
 */
public class MappingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MappingException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
