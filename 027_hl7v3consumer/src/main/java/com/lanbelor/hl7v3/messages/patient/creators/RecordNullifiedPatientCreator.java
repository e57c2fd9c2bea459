package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;

/**
 * Builds the patient of a record nullified message (PRPA_IN201303UV02).
 */
public class RecordNullifiedPatientCreator extends FeedPatientCreator<PRPAMT201303UV02Patient>
{
	public RecordNullifiedPatientCreator()
	{
		super(PRPAMT201303UV02Patient.class);
	}
}
