package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientPatientPerson;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientStatusCode;
import com.lanbelor.hl7v3.ws.common.TS;

/**
 * The patient of a record revised feed (PRPA_MT201302UV02): active, its ids and the person's deceased indicator and time.
 */
public class RecordRevisedPatientCreator
{
	private final PRPAMT201302UV02Patient patient = new PRPAMT201302UV02Patient();
	private final PRPAMT201302UV02PatientPatientPerson person = new PRPAMT201302UV02PatientPatientPerson();

	public RecordRevisedPatientCreator()
	{
		patient.getClassCode().add("PAT");
		PRPAMT201302UV02PatientStatusCode status = new PRPAMT201302UV02PatientStatusCode();
		status.setCode("active");
		patient.setStatusCode(status);
		person.getClassCode().add("PSN");
		person.setDeterminerCode("INSTANCE");
		patient.setPatientPerson(new ObjectFactory().createPRPAMT201302UV02PatientPatientPerson(person));
	}

	public void addPatientId(II id)
	{
		patient.getId().add(id);
	}

	public void setPersonDeceasedInd(boolean deceased)
	{
		BL ind = new BL();
		ind.setValue(deceased);
		person.setDeceasedInd(ind);
	}

	/** the time in HL7 TS format */
	public void setPersonDeceasedTime(String hl7Ts)
	{
		TS ts = new TS();
		ts.setValue(hl7Ts);
		person.setDeceasedTime(ts);
	}

	public PRPAMT201302UV02Patient getPatient()
	{
		return patient;
	}
}
