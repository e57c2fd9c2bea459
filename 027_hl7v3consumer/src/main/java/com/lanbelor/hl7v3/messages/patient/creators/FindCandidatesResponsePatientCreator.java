/*
 * Adds to the patient object it is given, not to a copy, so the additions show wherever that
 * patient is held or later marshaled.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02QueryMatchObservation;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Subject;

/**
 * Adds to a patient of a find candidates (PDQ/XCPD) response.
 */
public class FindCandidatesResponsePatientCreator
{
	private final PRPAMT201310UV02Patient patient;

	public FindCandidatesResponsePatientCreator(PRPAMT201310UV02Patient patient)
	{
		this.patient = patient;
	}

	/** adds the match confidence (a percentage) as query match observation */
	public void addMatchConfidence(double confidence)
	{
		// Math.round rounds half up, so 87.5 and 87.6 both give "88". Each call adds another
		// subjectOf1 rather than replacing an earlier observation.
		PRPAMT201310UV02QueryMatchObservation observation = ObjectFactories.pdqsupplierObjectFactory.createPRPAMT201310UV02QueryMatchObservation();
		observation.getClassCode().add("COND");
		observation.getMoodCode().add("EVN");
		CD code = new CD();
		code.setCode("IHE_PDQ");
		observation.setCode(code);
		INT value = new INT();
		value.setValue("" + Math.round(confidence));
		observation.setValue(value);
		PRPAMT201310UV02Subject subject = ObjectFactories.pdqsupplierObjectFactory.createPRPAMT201310UV02Subject();
		subject.setTypeCode(com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject.SBJ);
		subject.setQueryMatchObservation(observation);
		patient.getSubjectOf1().add(subject);
	}
}
