package com.lanbelor.jwtutils.builders;

/**
 * A claim with a string value.
 */
public class JWTFixedAttribute extends JWTAttribute<String>
{
	public JWTFixedAttribute(String name, String value)
	{
		super(name, value);
	}

	@Override
	Object claimValue(boolean iheIUAExtension)
	{
		return getValue();
	}
}
