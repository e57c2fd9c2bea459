/*
 * Builds the ITI-45 audit in the constructor. It appends the event, the participants with this
 * side as the responder, the source, one patient object for each id that the response returns, and
 * then the query object. The order of the calls fixes the order of the elements in the document.
 * The instance is ready for createMessage or send once constructed.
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
 * ATNA audit of a PIX query (ITI-45): the query and the patient's ids.
 */
public class PIXQueryAuditCreator extends AuditMessageCreator
{
	public PIXQueryAuditCreator(String auditSourceId, boolean useV2format, IHEActor actor, MessageInfo info, PRPAIN201309UV02 query, PRPAIN201310UV02 response) throws Exception
	{
		super(auditSourceId, useV2format, actor, info);
		event("110112", "Query", "E", "ITI-45", "PIX Query HL7 V3");
		participants(false);
		source();
		// When the response yields no id list, no patient objects are added, but the query object
		// is still written.
		if(GetIdentifiersResponseExtractor.extractPatientIDs(response) != null)
			GetIdentifiersResponseExtractor.extractPatientIDs(response).forEach(this::patient);
		query(query, "ITI-45");
	}
}
