package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.clients.response.V3Response;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import jakarta.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import java.util.List;
import java.util.UUID;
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
		MarshallingUtils.id(q, "queryId", com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(UUID.randomUUID().toString(), null));
		MarshallingUtils.child(q, "statusCode", "code", "new");
		MarshallingUtils.child(q, "responsePriorityCode", "code", "I");
		Element params = MarshallingUtils.child(q, "parameterList");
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
			return new PixResponse(getIdentifiersQuerySend(getIdentifiersQueryParse(patientId, returnedDomains)), null);
		}
		catch(Throwable t)
		{
			return new PixResponse(null, t);
		}
	}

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

	/** the record revised feed (PRPA_IN201302UV02) of the patient, with the reason as control act reason code */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public PRPAIN201302UV02 recordRevisedParse(Patient patient, UpdateReasonCode reason) throws Exception
	{
		Element rq = newRequest("PRPA_IN201302UV02", "PRPA_TE201302UV02");
		Element cap = (Element)rq.getLastChild();
		MarshallingUtils.child(cap, "reasonCode", "code", reason.name());
		Element event = MarshallingUtils.child(MarshallingUtils.child(cap, "subject", "typeCode", "SUBJ"), "registrationEvent", "classCode", "REG", "moodCode", "EVN");
		MarshallingUtils.child(event, "statusCode", "code", "active");
		Element subject1 = MarshallingUtils.child(event, "subject1", "typeCode", "SBJ");
		MarshallerProvider.getContext().createMarshaller().marshal(new JAXBElement(new QName(MarshallingUtils.NS, "patient"), patient.getClass(), patient), subject1);
		return MarshallingUtils.fromElement(rq, PRPAIN201302UV02.class);
	}

	/** record revised: parse and send; the acknowledgement, or the throwable that stopped the call */
	public V3Response recordRevised(Patient patient, UpdateReasonCode reason)
	{
		try
		{
			return new V3Response(recordRevisedSend(recordRevisedParse(patient, reason)), null);
		}
		catch(Throwable t)
		{
			return new V3Response(null, t);
		}
	}
}
