package com.lanbelor.hl7v3.util;

/**
 * Locations in the HL7 v3 messages, as XPaths (named in errors).
 */
public enum XPathConsts
{
	PDQ_QUERY_PARAM_LIST("/PRPA_IN201305UV02/controlActProcess/queryByParameter/parameterList");

	private final String xPath;

	XPathConsts(String xPath)
	{
		this.xPath = xPath;
	}

	public String xPath()
	{
		return xPath;
	}
}
