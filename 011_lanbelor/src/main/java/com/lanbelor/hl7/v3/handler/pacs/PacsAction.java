package com.lanbelor.hl7.v3.handler.pacs;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;

/**
 * The SOAP 1.1 actions of the PACS (namespace urn:emds:rfc): the regional id of a local patient id
 * (the hid names the local domain) and the local id of a regional one.
 */
public enum PacsAction
{
	GET_REGIONAL_ID("urn:emds:rfc:GetRegionalId", "GetRegionalId", "pid", "GetRegionalIdResponse", "regionalId",
			(pid, domain, regional) -> new PIXQueryParam(IdentifierCreator.createIdentifier(domain, pid), regional)),
	GET_LOCAL_ID("urn:emds:rfc:GetLocalId", "GetLocalId", "regionalId", "GetLocalIdResponse", "pid",
			(pid, domain, regional) -> new PIXQueryParam(IdentifierCreator.createIdentifier(regional, pid), domain));

	/** builds the query of an action */
	public interface Extractor
	{
		PIXQueryParam extractParam(String queryPID, String domain, String regionalDomain) throws Exception;
	}

	private final String soapAction;
	private final String requestRootElement;
	private final String queryElement;
	private final String responseRootElement;
	private final String responseElement;
	private final Extractor extractor;

	PacsAction(String soapAction, String requestRootElement, String queryElement, String responseRootElement, String responseElement, Extractor extractor)
	{
		this.soapAction = soapAction;
		this.requestRootElement = requestRootElement;
		this.queryElement = queryElement;
		this.responseRootElement = responseRootElement;
		this.responseElement = responseElement;
		this.extractor = extractor;
	}

	/** the action of a SOAP action (quotes allowed), null if unknown */
	public static PacsAction forSoapAction(String soapAction)
	{
		String action = soapAction == null ? null : soapAction.replace("\"", "").trim();
		for(PacsAction a : values())
			if(a.soapAction.equals(action))
				return a;
		return null;
	}

	public String getRequestRootElement()
	{
		return requestRootElement;
	}

	public String getQueryElement()
	{
		return queryElement;
	}

	public String getResponseRootElement()
	{
		return responseRootElement;
	}

	public String getResponseElement()
	{
		return responseElement;
	}

	public Extractor getExtractor()
	{
		return extractor;
	}
}
