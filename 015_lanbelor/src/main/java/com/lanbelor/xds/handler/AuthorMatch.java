package com.lanbelor.xds.handler;

/**
 * The result of an author check (XdsCheckAutorInSaml.checkAuthor): whether an author institution
 * matched, and which one.
 */
public class AuthorMatch
{
	private final boolean	matched;
	private final String	matchedValue;

	public AuthorMatch(boolean matched, String matchedValue)
	{
		this.matched = matched;
		this.matchedValue = matchedValue;
	}

	public boolean isTrue()
	{
		return matched;
	}

	@Override
	public String toString()
	{
		return matched + (matchedValue != null ? " (" + matchedValue + ")" : "");
	}
}
