/*
 * Accessors for the name, address, telecom, gender and birth time of the person a patient plays.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.TS;
import java.util.List;

/**
 * The person played by a patient.
 */
public interface Person
{
	/**
	 * The wildcard lets an implementation return a list of an EN subtype.
	 */
	List<? extends EN> getName();

	List<AD> getAddr();

	List<TEL> getTelecom();

	CE getAdministrativeGenderCode();

	TS getBirthTime();
}
