package com.lanbelor.jwtutils.builders;

/**
 * A JWT failed validation: bad signature, expired, not yet valid, malformed or a missing claim.
 */
public class JWTValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JWTValidationException(String message)
	{
		super(message);
	}
}
