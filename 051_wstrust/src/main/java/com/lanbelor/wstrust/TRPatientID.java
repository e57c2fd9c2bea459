package com.lanbelor.wstrust;

/**
 * A reference to the treatment relationships of a patient by the patient id (the validate target of
 * a TRS contact list request).
 */
public class TRPatientID extends TokenReference {

	public static final String PATIENT_ID_VALUE_TYPE = "urn:tiani-spirit:bes:2013:patient-id";

	public TRPatientID(String pid) {
		super(PATIENT_ID_VALUE_TYPE);
		setReference(pid);
	}
}
