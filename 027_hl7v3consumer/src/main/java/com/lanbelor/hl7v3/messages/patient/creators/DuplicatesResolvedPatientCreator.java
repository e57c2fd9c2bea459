package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;

/**
 * Builds the surviving patient of a duplicates resolved message (PRPA_IN201304UV02).
 */
public class DuplicatesResolvedPatientCreator extends FeedPatientCreator<PRPAMT201303UV02Patient>
{
	public DuplicatesResolvedPatientCreator()
	{
		super(PRPAMT201303UV02Patient.class);
	}
}
