package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Subject;

/**
 * Reads the match confidence (observation event value, a percentage) of a PDQ/XCPD response patient.
 */
public class FindCandidatesResponsePatientExtractor
{
	/** the match confidence; 0 when the patient carries none */
	public static double extractMatchDistance(PRPAMT201310UV02Patient patient)
	{
		return extractMatchDistance(patient, 0d);
	}

	public static Double extractMatchDistance(PRPAMT201310UV02Patient patient, Double defaultValue)
	{
		if(patient != null)
			for(PRPAMT201310UV02Subject s : patient.getSubjectOf1())
				if(s.getQueryMatchObservation() != null && s.getQueryMatchObservation().getValue() instanceof INT i && i.getValue() != null)
					return i.getValue().doubleValue();
		return defaultValue;
	}
}
