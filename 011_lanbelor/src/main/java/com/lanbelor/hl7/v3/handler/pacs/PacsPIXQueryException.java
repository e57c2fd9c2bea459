package com.lanbelor.hl7.v3.handler.pacs;

/**
 * A failed PACS PIX query with the status its answer reports.
 */
public class PacsPIXQueryException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final PacsPIXQueryRSPStatus code;

	public PacsPIXQueryException(String message, PacsPIXQueryRSPStatus code)
	{
		super(message);
		this.code = code;
	}

	public PacsPIXQueryException(String message, Throwable cause, PacsPIXQueryRSPStatus code)
	{
		super(message, cause);
		this.code = code;
	}

	public PacsPIXQueryRSPStatus getCode()
	{
		return code;
	}
}
