package com.lanbelor.susi.security.handler;

/**
 * A token taken from an Authorization header, with its type (such as "Bearer" or "Basic").
 */
public class TokenHolder
{
	private final String token;
	private final String type;

	public TokenHolder(String token, String type)
	{
		this.token = token;
		this.type  = type;
	}

	public String getToken()
	{
		return token;
	}

	public String getType()
	{
		return type;
	}
}
