package com.lanbelor.susi.security.jwt;

/**
 * A token was refused; the error code is the HTTP status to answer with.
 */
public class TokenValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public TokenValidationException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public TokenValidationException(String message, Throwable cause, int errorCode)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
