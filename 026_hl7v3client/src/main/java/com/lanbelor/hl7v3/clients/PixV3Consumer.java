/*
 * Builds and sends PIX v3 messages. The query is built as a DOM element on top of
 * V3Client.newRequest and then unmarshalled. The merge and nullify feeds share feed() for their
 * common structure. Every send method posts through V3Client.send with its interaction's SOAP
 * action, and adds and revisions are sent only as messages the caller has already built.
 */
package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;
import jakarta.xml.bind.JAXBElement;
import java.util.List;
import java.util.UUID;
import javax.xml.namespace.QName;
import org.w3c.dom.Element;

/**
 * IHE PIX v3 client of a patient identifier cross-reference manager: the query (ITI-45, PRPA_IN201309UV02 answered by
 * PRPA_IN201310UV02) and the patient identity feeds (ITI-44: add, revise, nullify, resolve duplicates, answered by
 * MCCI_IN000002UV01).
 */
public class PixV3Consumer extends V3Client<PRPAIN201309UV02, PRPAIN201310UV02>
{
	/** the query of the patient's ids in the returned domains (all domains when none is given) */
	public PRPAIN201309UV02 getIdentifiersQueryParse(II patientId, List<II> returnedDomains)
	{
		Element rq = newRequest("PRPA_IN201309UV02", "PRPA_TE201309UV02");
		Element q = MarshallingUtils.child((Element)rq.getLastChild(), "queryByParameter");
		// The queryId is a new random UUID, so each built query is distinct.
		MarshallingUtils.id(q, "queryId", com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(UUID.randomUUID().toString(), null));
		MarshallingUtils.child(q, "statusCode", "code", "new");
		MarshallingUtils.child(q, "responsePriorityCode", "code", "I");
		Element params = MarshallingUtils.child(q, "parameterList");
		// A null list writes no dataSource parameter. Otherwise each domain gets its own, placed
		// before the patient identifier.
		if(returnedDomains != null)
			for(II domain : returnedDomains)
			{
				Element ds = MarshallingUtils.child(params, "dataSource");
				MarshallingUtils.id(ds, "value", domain);
				MarshallingUtils.child(ds, "semanticsText").setTextContent("DataSource.id");
			}
		Element pid = MarshallingUtils.child(params, "patientIdentifier");
		MarshallingUtils.id(pid, "value", patientId);
		MarshallingUtils.child(pid, "semanticsText").setTextContent("Patient.id");
		return MarshallingUtils.fromElement(rq, PRPAIN201309UV02.class);
	}

	public PRPAIN201310UV02 getIdentifiersQuerySend(PRPAIN201309UV02 query) throws Exception
	{
		return send(query, "urn:hl7-org:v3:PRPA_IN201309UV02", PRPAIN201310UV02.class);
	}

	/** query and send: the response, or the throwable that stopped the call */
	public PixResponse getIdentifiersQuery(II patientId, List<II> returnedDomains)
	{
		try
		{
			// Builds and sends in one step. Whatever either step throws, including Errors since
			// Throwable is caught, is returned inside the PixResponse with a null response and is
			// never rethrown.
			return new PixResponse(getIdentifiersQuerySend(getIdentifiersQueryParse(patientId, returnedDomains)), null);
		}
		catch(Throwable t)
		{
			return new PixResponse(null, t);
		}
	}

	/**
	 * The four feeds share the MCCI_IN000002UV01 acknowledgement type and differ only in message
	 * type and SOAP action.
	 */
	public MCCIIN000002UV01 recordAddedSend(PRPAIN201301UV02 msg) throws Exception
	{
		return send(msg, "urn:hl7-org:v3:PRPA_IN201301UV02", MCCIIN000002UV01.class);
	}

	public MCCIIN000002UV01 recordRevisedSend(PRPAIN201302UV02 msg) throws Exception
	{
		return send(msg, "urn:hl7-org:v3:PRPA_IN201302UV02", MCCIIN000002UV01.class);
	}

	public MCCIIN000002UV01 recordNullifiedSend(PRPAIN201303UV02 msg) throws Exception
	{
		return send(msg, "urn:hl7-org:v3:PRPA_IN201303UV02", MCCIIN000002UV01.class);
	}

	public MCCIIN000002UV01 duplicatesResolvedSend(PRPAIN201304UV02 msg) throws Exception
	{
		return send(msg, "urn:hl7-org:v3:PRPA_IN201304UV02", MCCIIN000002UV01.class);
	}

	/** the merge (ITI-44 duplicates resolved) of the replaced ids into the surviving patient */
	public PRPAIN201304UV02 duplicatesResolvedParse(PRPAMT201303UV02Patient patient, CE reasonCode, II custodianId, List<II> replacedIds) throws Exception
	{
		Element event = feed("PRPA_IN201304UV02", "PRPA_TE201304UV02", patient, reasonCode, custodianId);
		// Each replaced id gets its own replacementOf with an obsolete prior registration, so two
		// replaced ids give two replacementOf elements. The list must not be null.
		for(II replaced : replacedIds)
		{
			Element prior = MarshallingUtils.child(MarshallingUtils.child(event, "replacementOf", "typeCode", "RPLC"), "priorRegistration", "classCode", "REG",
					"moodCode", "EVN");
			MarshallingUtils.child(prior, "statusCode", "code", "obsolete");
			MarshallingUtils.id(MarshallingUtils.child(MarshallingUtils.child(prior, "subject1", "typeCode", "SBJ"), "priorRegisteredRole", "classCode", "PAT"),
					"id", replaced);
		}
		// Returns the whole message, rooted at the event's owner document, rather than the event
		// element that feed returned.
		return MarshallingUtils.fromElement(event.getOwnerDocument().getDocumentElement(), PRPAIN201304UV02.class);
	}

	/** the nullification (ITI-44 record nullified) of the patient's record */
	public PRPAIN201303UV02 recordNullifiedParse(PRPAMT201303UV02Patient patient, CE reasonCode, II custodianId, String custodianName) throws Exception
	{
		Element event = feed("PRPA_IN201303UV02", "PRPA_TE201303UV02", patient, reasonCode, custodianId);
		// The name needs the assignedEntity that feed writes only when custodianId is set, so both
		// values are required. The first assignedEntity in the event's namespace is the one used.
		if(custodianName != null && custodianId != null)
			MarshallingUtils.child(MarshallingUtils.child((Element)event.getElementsByTagNameNS(MarshallingUtils.NS, "assignedEntity").item(0), "assignedOrganization",
					"classCode", "ORG", "determinerCode", "INSTANCE"), "name").setTextContent(custodianName);
		return MarshallingUtils.fromElement(event.getOwnerDocument().getDocumentElement(), PRPAIN201303UV02.class);
	}

	/** a feed request with the control act's reason and the registration event of the patient (returned) and its custodian */
	private Element feed(String interaction, String triggerEvent, PRPAMT201303UV02Patient patient, CE reasonCode, II custodianId) throws Exception
	{
		// newRequest's last child is the control act process. The reason code, when given, goes
		// there before the subject.
		Element cap = (Element)newRequest(interaction, triggerEvent).getLastChild();
		if(reasonCode != null)
			MarshallingUtils.child(cap, "reasonCode", "code", reasonCode.getCode(), "codeSystem", reasonCode.getCodeSystem());
		Element event = MarshallingUtils.child(MarshallingUtils.child(cap, "subject", "typeCode", "SUBJ"), "registrationEvent", "classCode", "REG", "moodCode", "EVN");
		MarshallingUtils.child(event, "statusCode", "code", "active");
		// The patient object is marshalled straight into the subject1 element as a patient element
		// in the v3 namespace, using the PIX manager marshaller.
		MarshallerProvider.getPixManagerMarshaller().marshal(new JAXBElement<>(new QName(MarshallingUtils.NS, "patient"), PRPAMT201303UV02Patient.class, patient),
				MarshallingUtils.child(event, "subject1", "typeCode", "SBJ"));
		// Without a custodianId, no custodian is written at all.
		if(custodianId != null)
			MarshallingUtils.id(MarshallingUtils.child(MarshallingUtils.child(event, "custodian", "typeCode", "CST"), "assignedEntity", "classCode", "ASSIGNED"), "id",
					custodianId);
		// The event is returned so that callers can append their own parts and reach the owning
		// document.
		return event;
	}
}
