package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;

/**
 * Builds the patient of a record added message (PRPA_IN201301UV02).
 */
public class RecordAddedPatientCreator extends FeedPatientCreator<PRPAMT201301UV02Patient>
{
	public RecordAddedPatientCreator()
	{
		super(PRPAMT201301UV02Patient.class);
	}
}
