package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02Patient;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a get identifiers (PIX) response PRPA_IN201310UV02.
 */
public class GetIdentifiersResponseExtractor
{
	/** the patient of the response, or null when the query found none */
	public static PRPAMT201304UV02Patient extractPatient(PRPAIN201310UV02 rsp)
	{
		if(rsp == null || rsp.getControlActProcess() == null || rsp.getControlActProcess().getSubject().isEmpty())
			return null;
		return rsp.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().getPatient();
	}

	/** the ids of the patient and the other ids of its person; null when there is no patient */
	public static List<II> extractPatientIDs(PRPAIN201310UV02 rsp)
	{
		PRPAMT201304UV02Patient patient = extractPatient(rsp);
		if(patient == null)
			return null;
		List<II> ret = new ArrayList<>(patient.getId());
		if(patient.getPatientPerson() != null && patient.getPatientPerson().getValue() != null)
			for(PRPAMT201304UV02OtherIDs o : patient.getPatientPerson().getValue().getAsOtherIDs())
				ret.addAll(o.getId());
		return ret;
	}
}
