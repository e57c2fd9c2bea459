/*
 * Renders an II as HL7 v2 CX text; a null II gives null, and a null extension, authority name or
 * root becomes an empty part.
 */
package com.lanbelor.hl7v3.datatype.transformer;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * HL7 v2 CX text of an instance identifier: extension^^^&root&ISO[^idType].
 */
public class IITransformer
{
	public static String toCXFormat(II ii)
	{
		return toCXFormat(ii, null);
	}

	public static String toCXFormat(II ii, String idType)
	{
		if(ii == null)
			return null;
		// For example, extension 123, root 1.2.3, no authority name and idType PI give
		// 123^^^&1.2.3&ISO^PI.
		return (ii.getExtension() == null ? "" : ii.getExtension()) + "^^^" + (ii.getAssigningAuthorityName() == null ? "" : ii.getAssigningAuthorityName())
				+ "&" + (ii.getRoot() == null ? "" : ii.getRoot()) + "&ISO" + (idType == null ? "" : "^" + idType);
	}
}
