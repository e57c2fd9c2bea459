package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.holders.TelecomHolder;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.hl7v3.ws.interfaces.Person;
import com.lanbelor.hl7v3.ws.interfaces.Telecom;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the patient of a patient message (feeds, merge, PDQ response: controlActProcess/subject/registrationEvent/subject1/
 * patient) and its person.
 */
public class PatientExtractor
{
	/** the patient of the first subject, or null */
	public static Patient extractPatient(Message msg)
	{
		// a query or an acknowledgement registers no patient
		if(msg == null || msg instanceof PRPAIN201305UV02 || msg instanceof PRPAIN201309UV02 || msg instanceof MCCIIN000002UV01)
			return null;
		Object cap = MessageExtractor.call(msg, "getControlActProcess");
		Object subjects = MessageExtractor.call(cap, "getSubject");
		if(!(subjects instanceof List<?> l) || l.isEmpty())
			return null;
		Object patient = MessageExtractor.call(MessageExtractor.call(MessageExtractor.call(l.get(0), "getRegistrationEvent"), "getSubject1"), "getPatient");
		return patient instanceof Patient p ? p : null;
	}

	/** the ids of the patient, then the other ids (asOtherIDs) of its person */
	public static List<II> extractGroupedIDs(Patient patient)
	{
		List<II> ret = new ArrayList<>();
		if(patient == null)
			return ret;
		ret.addAll(patient.getId());
		Person person = person(patient);
		if(person != null)
			for(Object other : (List<?>)MessageExtractor.call(person, "getAsOtherIDs"))
				ret.addAll((List<II>)MessageExtractor.call(other, "getId"));
		return ret;
	}

	public static String extractAdministrativeGenderCode(Patient patient)
	{
		Person person = person(patient);
		return person == null || person.getAdministrativeGenderCode() == null ? null : person.getAdministrativeGenderCode().getCode();
	}

	/** the birth time as an HL7 TS (yyyyMMdd[HHmmss...]), or null */
	public static String extractHL7BirthTime(Patient patient)
	{
		Person person = person(patient);
		return person == null || person.getBirthTime() == null ? null : person.getBirthTime().getValue();
	}

	public static Telecom extractTelecom(Patient patient)
	{
		Person person = person(patient);
		return new TelecomHolder(person == null ? null : person.getTelecom());
	}

	private static Person person(Patient patient)
	{
		return patient == null || patient.getPatientPerson() == null ? null : patient.getPatientPerson().getValue();
	}
}
