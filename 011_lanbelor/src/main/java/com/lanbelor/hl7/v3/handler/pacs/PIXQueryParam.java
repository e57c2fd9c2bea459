package com.lanbelor.hl7.v3.handler.pacs;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * The identifier a PACS PIX query asks for and the domain of the identifier it wants back.
 */
public class PIXQueryParam
{
	private final II identifier;
	private final String targetDomain;

	public PIXQueryParam(II identifier, String targetDomain)
	{
		this.identifier = identifier;
		this.targetDomain = targetDomain;
	}

	public II getIdentifier()
	{
		return identifier;
	}

	public String getTargetDomain()
	{
		return targetDomain;
	}
}
