package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.extractor.GetIdentifiersResponseExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import java.util.List;

/**
 * The outcome of a PIX query: the ids of the patient found.
 */
public class PixResponse extends V3Response
{
	public PixResponse(PRPAIN201310UV02 response, Throwable throwable)
	{
		super(response, throwable);
	}

	/** the patient's ids; null when no patient was found */
	public List<II> getPatientIds()
	{
		// none (an empty list) when the call failed or the manager knows no patient
		List<II> ids = getResponse() == null ? null : GetIdentifiersResponseExtractor.extractPatientIDs((PRPAIN201310UV02)getResponse());
		return ids != null ? ids : new java.util.ArrayList<>();
	}
}
