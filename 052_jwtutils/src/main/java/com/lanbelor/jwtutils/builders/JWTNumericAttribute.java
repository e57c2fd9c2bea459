package com.lanbelor.jwtutils.builders;

/**
 * A claim with a numeric value (such as a date in seconds), keeping the text it was read from.
 */
public class JWTNumericAttribute extends JWTAttribute<Long>
{
	private final String originalValue;

	public JWTNumericAttribute(String name, String value)
	{
		this(name, value == null ? null : Long.valueOf(value.trim()), value);
	}

	public JWTNumericAttribute(String name, Long value, String originalText)
	{
		super(name, value);
		this.originalValue = originalText;
	}

	public String getOriginalValue()
	{
		return originalValue;
	}

	@Override
	Object claimValue(boolean iheIUAExtension)
	{
		return getValue();
	}
}
