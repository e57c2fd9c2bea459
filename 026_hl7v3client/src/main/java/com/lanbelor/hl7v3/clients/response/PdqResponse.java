/*
 * Wraps a PRPA_IN201306UV02 reply and turns its candidates into Patient objects through
 * FindCandidatesResponseExtractor.
 */
package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a PDQ query: the patients found.
 */
public class PdqResponse extends V3Response
{
	public PdqResponse(PRPAIN201306UV02 response, Throwable throwable)
	{
		super(response, throwable);
	}

	public List<Patient> getPatients()
	{
		List<Patient> ret = new ArrayList<>();
		PRPAIN201306UV02 rsp = (PRPAIN201306UV02)getResponse();
		// Walks the indexes from 0 to countPatient - 1, so the list keeps the reply's order, and a
		// reply with no candidates gives an empty list.
		for(int i = 0; i < FindCandidatesResponseExtractor.countPatient(rsp); i++)
			ret.add(FindCandidatesResponseExtractor.extractPatient(rsp, i));
		return ret;
	}
}
