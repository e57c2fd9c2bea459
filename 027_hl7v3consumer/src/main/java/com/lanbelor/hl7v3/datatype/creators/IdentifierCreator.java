/*
 * Builds II values by reflection. Every overload passes through to the four-argument form, which
 * instantiates the requested II subclass through its no-argument constructor and sets root,
 * extension and assigning authority name as given.
 */
package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * Instance identifiers: root (the domain OID) and extension (the id in it).
 */
public class IdentifierCreator
{
	public static II createIdentifier(String root, String ext)
	{
		// The assigning authority name is set to null.
		return createIdentifier(root, ext, null);
	}

	public static II createIdentifier(String root, String ext, String assigningAuthorityName)
	{
		return createIdentifier(root, ext, assigningAuthorityName, II.class);
	}

	public static <T extends II> T createIdentifier(String root, String ext, String assigningAuthorityName, Class<T> clazz)
	{
		try
		{
			// Reflection failures, such as a class with no accessible no-argument constructor,
			// surface as IllegalArgumentException.
			T ret = clazz.getDeclaredConstructor().newInstance();
			ret.setRoot(root);
			ret.setExtension(ext);
			ret.setAssigningAuthorityName(assigningAuthorityName);
			return ret;
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("not an identifier type :" + clazz, e);
		}
	}
}
