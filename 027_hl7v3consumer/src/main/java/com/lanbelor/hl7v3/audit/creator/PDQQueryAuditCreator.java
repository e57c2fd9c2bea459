/*
 * Builds the complete ITI-47 audit in the constructor. It adds the event, the participants with
 * this side as the responder, and the source. Then it adds one patient object for each id of each
 * candidate, and finally the query object. Each step appends to the same document, so this call
 * order is the element order in the XML. createMessage or send can be used right after
 * construction.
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
 * ATNA audit of a patient demographics query (ITI-47): the query and the patients found.
 */
public class PDQQueryAuditCreator extends AuditMessageCreator
{
	public PDQQueryAuditCreator(String auditSourceId, boolean useV2format, IHEActor actor, MessageInfo info, PRPAIN201305UV02 query, PRPAIN201306UV02 response) throws Exception
	{
		super(auditSourceId, useV2format, actor, info);
		event("110112", "Query", "E", "ITI-47", "Patient Demographics Query HL7 V3");
		participants(false);
		source();
		// Two candidates with two ids each give four participant objects; the patient method skips
		// null ids.
		for(int i = 0; i < FindCandidatesResponseExtractor.countPatient(response); i++)
			FindCandidatesResponseExtractor.extractPatient(response, i).getId().forEach(this::patient);
		query(query, "ITI-47");
	}
}
