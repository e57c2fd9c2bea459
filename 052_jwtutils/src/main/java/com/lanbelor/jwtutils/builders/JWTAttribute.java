package com.lanbelor.jwtutils.builders;

import java.util.List;
import java.util.Map;

/**
 * One claim of a JWT: its name and its value.
 */
public abstract class JWTAttribute<T>
{
	final String   name;
	private final T value;

	protected JWTAttribute(String name, T value)
	{
		this.name  = name;
		this.value = value;
	}

	public T getValue()
	{
		return value;
	}

	/**
	 * The value as it is written into the token; a coded value is a map under the IHE IUA
	 * extension and a [code, system, display] array elsewhere.
	 */
	abstract Object claimValue(boolean iheIUAExtension);

	/**
	 * The attribute that reads a claim value back: a map or an array of three is coded, a number
	 * is numeric, anything else is kept as its string.
	 */
	static JWTAttribute<?> fromClaimValue(String name, Object value)
	{
		if (value instanceof Map<?, ?> map)
			return new JWTComposedAttribute(name, (String) map.get("code"), (String) map.get("system"), (String) map.get("display"));
		if (value instanceof List<?> list && list.size() == 3)
			return new JWTComposedAttribute(name, (String) list.get(0), (String) list.get(1), (String) list.get(2));
		if (value instanceof Number number)
			return new JWTNumericAttribute(name, number.longValue(), number.toString());
		return new JWTFixedAttribute(name, value == null ? null : value.toString());
	}

	@Override
	public String toString()
	{
		return String.valueOf(claimValue(false));
	}
}
