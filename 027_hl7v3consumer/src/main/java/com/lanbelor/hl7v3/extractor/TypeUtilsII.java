/*
 * Formats an II for logs as II[root=..., extension=...], or as the text null.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * Text of identifiers for logs.
 */
public class TypeUtilsII
{
	public static String toStringII(II ii)
	{
		return ii == null ? "null" : "II[root=" + ii.getRoot() + ", extension=" + ii.getExtension() + "]";
	}
}
