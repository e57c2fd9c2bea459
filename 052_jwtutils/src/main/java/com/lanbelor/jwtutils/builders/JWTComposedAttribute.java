/*
 * Holds a coded claim with the code as its generic value, and writes it either as a [code, system,
 * display] list or as a map, the two shapes JWTAttribute.fromClaimValue reads back.
 */
package com.lanbelor.jwtutils.builders;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A coded claim: code, code system and display; its value is the code.
 */
public class JWTComposedAttribute extends JWTAttribute<String>
{
	private final String codeSystem;
	private final String display;

	public JWTComposedAttribute(String name, String code, String codeSystem, String display)
	{
		super(name, code);
		this.codeSystem = codeSystem;
		this.display    = display;
	}

	public String getCode()
	{
		return getValue();
	}

	public String getCodeSystem()
	{
		return codeSystem;
	}

	public String getDisplay()
	{
		return display;
	}

	@Override
	Object claimValue(boolean iheIUAExtension)
	{
		if (!iheIUAExtension)
			return Arrays.asList(getCode(), codeSystem, display);

		// LinkedHashMap keeps the keys in the order code, system, display; a null system or
		// display is still put under its key.
		Map<String, String> ret = new LinkedHashMap<String, String>();
		ret.put("code", getCode());
		ret.put("system", codeSystem);
		ret.put("display", display);
		return ret;
	}
}
