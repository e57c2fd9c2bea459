/*
 * Builds the ITI-44 identity feed audit in the constructor. It appends the event with its action
 * code, the participants with this side as the responder, the source, and one patient object for
 * each id of the patient. Unlike the query audits, it adds no query participant object. The
 * instance is complete after construction and can be passed to createMessage or send.
 */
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
 * ATNA audit of a patient identity feed (ITI-44): patient record created (insert), updated or deleted, with the patient's ids.
 */
public class PatientCRUDAuditCreator extends AuditMessageCreator
{
	public PatientCRUDAuditCreator(String auditSourceId, boolean useV2format, IHEActor actor, MessageInfo info, Message message, Patient patient, boolean insert, boolean update, boolean delete) throws Exception
	{
		super(auditSourceId, useV2format, actor, info);
		// Insert takes precedence over delete, and delete over update. For example, insert=false
		// and delete=true give "D"; every other combination without insert gives "U".
		event("110110", "Patient Record", insert ? "C" : delete ? "D" : "U", "ITI-44", "Patient Identity Feed HL7 V3");
		participants(false);
		source();
		// A null patient still produces the event, participants and source, but no patient
		// objects.
		if(patient != null)
			patient.getId().forEach(this::patient);
	}
}
