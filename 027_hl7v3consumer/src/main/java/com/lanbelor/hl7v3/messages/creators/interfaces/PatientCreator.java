package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

import java.util.Date;

/**
 * Builds the patient T of a feed message (ids, record values, the person's name, gender, birth time, address and other
 * ids, the provider organization). Implementations have a public no-argument constructor.
 */
public interface PatientCreator<T extends Patient>
{
	T getPatient();

	void addPatientId(II id);

	void setPatientLastUpdateTime(IVLTS time);

	void addPatientConfidentialityCode(CE code);

	void setPatientVIPCode(CE code);

	void addPersonOtherIDs(II id, II scopingOrganizationId, String scopingOrganizationName, TEL scopingOrganizationTelecom);

	void setPersonAdministrativeGender(CE gender);

	void setPersonBirthTime(Date birthTime);

	void addPersonName(String family, String given, String prefix, String suffix);

	void addPersonAddress(String streetAddressLine, String city, String state, String postalCode, String country);

	void addProviderOrganization(II id, String name, TEL telecom);
}
