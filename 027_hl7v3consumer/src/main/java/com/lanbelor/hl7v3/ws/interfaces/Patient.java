package com.lanbelor.hl7v3.ws.interfaces;

import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import jakarta.xml.bind.JAXBElement;
import java.util.List;

/**
 * The patient role of the patient administration messages (feeds, PDQ responses).
 */
public interface Patient
{
	List<II> getId();

	IVLTS getEffectiveTime();

	List<CE> getConfidentialityCode();

	CE getVeryImportantPersonCode();

	JAXBElement<? extends Person> getPatientPerson();
}
