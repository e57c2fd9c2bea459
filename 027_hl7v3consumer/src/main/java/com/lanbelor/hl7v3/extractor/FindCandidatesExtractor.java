/*
 * Reads the parameter block and the first telecom of a PDQ query. The sender and receiver methods
 * pass straight to MessageExtractor, and extractTelecom builds on extractQueryByParameter.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02PatientTelecom;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.TEL;

/**
 * Reads a find candidates (PDQ) query PRPA_IN201305UV02.
 */
public class FindCandidatesExtractor
{
	public static PRPAMT201306UV02QueryByParameter extractQueryByParameter(PRPAIN201305UV02 rq)
	{
		// Each link is checked, so a null message, control act process or queryByParameter wrapper
		// gives null rather than throwing.
		return rq == null || rq.getControlActProcess() == null || rq.getControlActProcess().getQueryByParameter() == null ? null
				: rq.getControlActProcess().getQueryByParameter().getValue();
	}

	public static II extractSenderID(PRPAIN201305UV02 rq)
	{
		return MessageExtractor.extractSenderID(rq);
	}

	public static II extractSenderOrganizationID(PRPAIN201305UV02 rq)
	{
		return MessageExtractor.extractSenderOrganizationID(rq);
	}

	public static II extractReceiverID(PRPAIN201305UV02 rq)
	{
		return MessageExtractor.extractReceiverID(rq);
	}

	public static II extractReceiverOrganizationID(PRPAIN201305UV02 rq)
	{
		return MessageExtractor.extractReceiverOrganizationID(rq);
	}

	/** the first patient telecom parameter value, or null */
	public static TEL extractTelecom(PRPAIN201305UV02 rq)
	{
		PRPAMT201306UV02QueryByParameter q = extractQueryByParameter(rq);
		if(q == null || q.getParameterList() == null)
			return null;
		// Telecom parameters with an empty value list are skipped; with parameters [] and [a, b]
		// the result is a.
		for(PRPAMT201306UV02PatientTelecom t : q.getParameterList().getPatientTelecom())
			if(!t.getValue().isEmpty())
				return t.getValue().get(0);
		return null;
	}
}
