package com.lanbelor.hl7v3.audit.creator;

import com.lanbelor.hl7v3.extractor.GetIdentifiersQueryExtractor;
import com.lanbelor.hl7v3.extractor.GetIdentifiersResponseExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.DuplicatesResolvedExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.IHEActor;
import com.lanbelor.hl7v3.ws.common.*;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.ws.soap.MessageInfo;

/**
 * ATNA audit of a patient merge (ITI-44 duplicates resolved): the surviving patient updated, the merged ones deleted (their
 * participant objects with the data life cycle 14, logical deletion).
 */
public class PatientMergeAuditCreator extends AuditMessageCreator
{
	public PatientMergeAuditCreator(String auditSourceId, boolean useV2format, IHEActor actor, MessageInfo info, PRPAIN201304UV02 message) throws Exception
	{
		super(auditSourceId, useV2format, actor, info);
		event("110110", "Patient Record", "U", "ITI-44", "Patient Identity Feed HL7 V3");
		participants(false);
		source();
		Patient patient = PatientExtractor.extractPatient(message);
		if(patient != null)
			patient.getId().forEach(this::patient);
		for(II id : DuplicatesResolvedExtractor.extractReplacementIDs(message))
			if(id != null)
				patient(id).setAttribute("ParticipantObjectDataLifeCycle", "14");
	}
}
