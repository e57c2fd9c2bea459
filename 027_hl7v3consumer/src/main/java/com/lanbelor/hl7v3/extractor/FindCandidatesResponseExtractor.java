package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;

/**
 * Reads a find candidates (PDQ/XCPD) response PRPA_IN201306UV02.
 */
public class FindCandidatesResponseExtractor
{
	public static int countPatient(PRPAIN201306UV02 rsp)
	{
		return rsp == null || rsp.getControlActProcess() == null ? 0 : rsp.getControlActProcess().getSubject().size();
	}

	/** the patient of subject index, or null when there is no such subject */
	public static PRPAMT201310UV02Patient extractPatient(PRPAIN201306UV02 rsp, int index)
	{
		if(index < 0 || index >= countPatient(rsp))
			return null;
		return rsp.getControlActProcess().getSubject().get(index).getRegistrationEvent().getSubject1().getPatient();
	}
}
