/*
 * Builds coded values by reflection. The requested CD subclass is instantiated through its
 * no-argument constructor and given a code and code system. The two-argument form returns a plain
 * CD.
 */
package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.ws.common.CD;

/**
 * Coded values (CD and its subtypes CE, CS, ...).
 */
public class CodeCreator
{
	public static <T extends CD> T createCode(String code, Class<T> clazz)
	{
		// The code system is left null.
		return createCode(code, null, clazz);
	}

	public static <T extends CD> T createCode(String code, String codeSystem, Class<T> clazz)
	{
		try
		{
			// A class without an accessible no-argument constructor ends in
			// IllegalArgumentException.
			T ret = clazz.getDeclaredConstructor().newInstance();
			ret.setCode(code);
			ret.setCodeSystem(codeSystem);
			return ret;
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("not a code type :" + clazz, e);
		}
	}

	public static CD createCode(String code, String codeSystem)
	{
		return createCode(code, codeSystem, CD.class);
	}
}
