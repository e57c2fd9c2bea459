/*
 * Collects the parts of a find candidates response in fields and builds the message only in
 * getMessage. It builds a DOM and converts it to PRPAIN201306UV02, so the setters can be called in
 * any order. Each getMessage call builds a new message from the current fields. Each patient is
 * marshaled into its own subject and registration event, and a patient stored with a home
 * community id also gets a custodian. The acknowledgement is written only once a request id is
 * given. The query acknowledgement and the echoed query also need withQuery and their own values.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Builds a PDQ find candidates response (PRPA_IN201306UV02): sender, receivers, acknowledgement of the query, the
 * patients found (each in its registration event), the query acknowledgement and the query echoed.
 */
public class FindCandidatesResponseCreator
{
	private II senderDevice, senderOrganization;
	/**
	 * Each entry is {device, organization}, in that order, as device reads them.
	 */
	private final List<II[]> receivers = new ArrayList<>();
	private II acknowledged;
	/**
	 * AA until an acknowledgement method changes it; ackText is set only by the error
	 * acknowledgement.
	 */
	private String ackCode = "AA", ackText;
	private CS queryResponseCode;
	private II queryAckId;
	/**
	 * {total, current, remaining}; read only when queryResponseCode is set, which happens in the
	 * same setQueryAck call.
	 */
	private int[] quantities;
	/**
	 * Each entry is {patient, home community id or null}; the list order becomes the order of the
	 * subjects.
	 */
	private final List<Object[]> patients = new ArrayList<>();
	/**
	 * Protected so the cross gateway subclass can create and fill it lazily.
	 */
	protected PRPAMT201306UV02QueryByParameter queryByParameter;

	public void setSender(II device, II organization)
	{
		senderDevice = device;
		senderOrganization = organization;
	}

	public void addReceiver(II device, II organization)
	{
		receivers.add(new II[] { device, organization });
	}

	/** the acknowledgement (AA) of the request of this id */
	public void addINFOAcknowledgement(II requestId)
	{
		acknowledged = requestId;
		ackCode = "AA";
	}

	/** the acknowledgement (AE) of the request of this id, with the error text as its detail */
	public void addERRORAcknowledgement(II requestId, String text)
	{
		acknowledged = requestId;
		ackCode = "AE";
		ackText = text;
	}

	/**
	 * A null second slot means the patient gets no custodian.
	 */
	public void addPatient(PRPAMT201310UV02Patient patient)
	{
		patients.add(new Object[] { patient, null });
	}

	/** a patient whose custodian is a home community (XCPD) */
	protected void addPatient(PRPAMT201310UV02Patient patient, String homeCommunityId)
	{
		patients.add(new Object[] { patient, homeCommunityId });
	}

	public void setqueryByParameter(PRPAMT201306UV02QueryByParameter queryByParameter)
	{
		this.queryByParameter = queryByParameter;
	}

	/** the query acknowledgement: its response code (OK, NF, AE, QE) and query id, total, current and remaining quantity */
	public void setQueryAck(CS code, II queryId, int total, int current, int remaining)
	{
		queryResponseCode = code;
		queryAckId = queryId;
		quantities = new int[] { total, current, remaining };
	}

	public PRPAIN201306UV02 getMessage()
	{
		return getMessage(true);
	}

	/** the message; without the query acknowledgement and the echoed query unless withQuery */
	public PRPAIN201306UV02 getMessage(boolean withQuery)
	{
		try
		{
			Element rsp = MarshallingUtils.element("PRPA_IN201306UV02", "ITSVersion", "XML_1.0");
			MarshallingUtils.header(rsp, "PRPA_IN201306UV02", "NE");
			// Children are appended in call order, so the order of these steps is the order of the
			// elements in the message.
			for(II[] r : receivers)
				device(rsp, "receiver", "RCV", r[0], r[1]);
			// The sender is written even when no sender was set; device then uses a null flavored
			// id.
			device(rsp, "sender", "SND", senderDevice, senderOrganization);
			if(acknowledged != null)
			{
				Element ack = MarshallingUtils.child(rsp, "acknowledgement");
				MarshallingUtils.child(ack, "typeCode", "code", ackCode);
				MarshallingUtils.id(MarshallingUtils.child(ack, "targetMessage"), "id", acknowledged);
				if(ackText != null)
					MarshallingUtils.child(MarshallingUtils.child(ack, "acknowledgementDetail", "typeCode", "E"), "text").setTextContent(ackText);
			}
			Element cap = MarshallingUtils.child(rsp, "controlActProcess", "classCode", "CACT", "moodCode", "EVN");
			MarshallingUtils.child(cap, "code", "code", "PRPA_TE201306UV02", "codeSystem", "2.16.840.1.113883.1.6");
			// One marshaller serves every patient and the echoed query within this call.
			Marshaller m = MarshallerProvider.getPdqSupplierMarshaller();
			for(Object[] p : patients)
			{
				// A new subject for each patient, so with no patients the control act has no
				// subject.
				Element event = MarshallingUtils.child(MarshallingUtils.child(cap, "subject", "typeCode", "SUBJ"), "registrationEvent", "classCode", "REG",
						"moodCode", "EVN");
				MarshallingUtils.child(event, "statusCode", "code", "active");
				// The patient is marshaled as a "patient" element in MarshallingUtils.NS directly
				// into the new subject1 element.
				m.marshal(new JAXBElement<>(new QName(MarshallingUtils.NS, "patient"), PRPAMT201310UV02Patient.class, (PRPAMT201310UV02Patient)p[0]),
						MarshallingUtils.child(event, "subject1", "typeCode", "SBJ"));
				if(p[1] != null)
				{
					Element entity = MarshallingUtils.child(MarshallingUtils.child(event, "custodian", "typeCode", "CST"), "assignedEntity", "classCode", "ASSIGNED");
					// The home community id string becomes the custodian's id through
					// IdentifierCreator, with null as its second argument.
					MarshallingUtils.id(entity, "id", IdentifierCreator.createIdentifier((String)p[1], null));
					MarshallingUtils.child(entity, "code", "code", "NotHealthDataLocator", "codeSystem", "1.3.6.1.4.1.19376.1.2.27.2");
				}
			}
			// For example, setQueryAck(code, id, 5, 5, 0) gives result quantities "5", "5" and
			// "0"; with withQuery false this block is skipped even when set.
			if(withQuery && queryResponseCode != null)
			{
				Element qa = MarshallingUtils.child(cap, "queryAck");
				MarshallingUtils.id(qa, "queryId", queryAckId);
				MarshallingUtils.child(qa, "statusCode", "code", "deliveredResponse");
				MarshallingUtils.child(qa, "queryResponseCode", "code", queryResponseCode.getCode());
				MarshallingUtils.child(qa, "resultTotalQuantity", "value", String.valueOf(quantities[0]));
				MarshallingUtils.child(qa, "resultCurrentQuantity", "value", String.valueOf(quantities[1]));
				MarshallingUtils.child(qa, "resultRemainingQuantity", "value", String.valueOf(quantities[2]));
			}
			// Appended last, after the queryAck.
			if(withQuery && queryByParameter != null)
				m.marshal(new JAXBElement<>(new QName(MarshallingUtils.NS, "queryByParameter"), PRPAMT201306UV02QueryByParameter.class, queryByParameter), cap);
			return MarshallingUtils.fromElement(rsp, PRPAIN201306UV02.class);
		}
		catch(JAXBException e)
		{
			// JAXBException from marshalling is turned into an unchecked exception, so callers
			// need no throws clause.
			throw new IllegalStateException("cannot build the find candidates response", e);
		}
	}

	/** a receiver or sender device (a null flavored id when none is known) with its organization */
	static void device(Element parent, String name, String typeCode, II deviceId, II organizationId)
	{
		// For example, device(rsp, "receiver", "RCV", d, null) writes receiver/device/id only,
		// without asAgent.
		Element device = MarshallingUtils.child(MarshallingUtils.child(parent, name, "typeCode", typeCode), "device", "classCode", "DEV", "determinerCode", "INSTANCE");
		// A missing device id becomes the "NA" null flavored id from BasicCreator, so the device
		// always has an id.
		MarshallingUtils.id(device, "id", deviceId == null ? com.lanbelor.hl7v3.messages.BasicCreator.createNullID("NA") : deviceId);
		if(organizationId != null)
			MarshallingUtils.id(MarshallingUtils.child(MarshallingUtils.child(device, "asAgent", "classCode", "AGNT"), "representedOrganization",
					"classCode", "ORG", "determinerCode", "INSTANCE"), "id", organizationId);
	}
}
