package com.lanbelor.xds.query.stored.parameter;

/** The patient id (CX) of a FindDocuments query. */
public class DocumentEntryPatientId {

	private final String patientId;

	public DocumentEntryPatientId(String patientId) {
		this.patientId = patientId;
	}

	@Override
	public String toString() {
		return patientId;
	}
}
