package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;

/**
 * Builds the patient of a record revised message (PRPA_IN201302UV02).
 */
public class RecordRevisedPatientCreator extends FeedPatientCreator<PRPAMT201302UV02Patient>
{
	public RecordRevisedPatientCreator()
	{
		super(PRPAMT201302UV02Patient.class);
	}

	public void setPersonDeceasedInd(boolean deceased)
	{
		MarshallingUtils.child(person(), "deceasedInd", "value", String.valueOf(deceased));
	}

	/** the time in HL7 TS format */
	public void setPersonDeceasedTime(String hl7Ts)
	{
		MarshallingUtils.child(person(), "deceasedTime", "value", hl7Ts);
	}
}
