/*
 * Unmarshals the first element of a SOAP body into an HL7 v3 message and reads ids from it:
 * message ids as root^extension strings, the patient's grouped ids, and a merge's donor ids. Each
 * public method parses the body anew through message, so reading several things means parsing
 * several times.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPException;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the HL7 v3 message of a SOAP body: its message id, its patient's ids and the ids merged away (donors).
 */
public class SoapExtractor
{
	/** the message id (root, ^extension when there is one) and the id of the message it acknowledges */
	public static List<String> extractMessageIds(SOAPBody body) throws SOAPException
	{
		List<String> ret = new ArrayList<>();
		Message msg = message(body);
		if(msg != null)
		{
			add(ret, msg.getId());
			if(msg instanceof ResponseMessage rsp)
				for(Object a : rsp.getAcknowledgement())
					add(ret, (II)MessageExtractor.call(MessageExtractor.call(a, "getTargetMessage"), "getId"));
		}
		return ret;
	}

	public static List<II> extractPatientGroupedIds(SOAPBody body) throws SOAPException
	{
		Message msg = message(body);
		// A PIX response takes its own path and gives null when no patient is found, while other
		// messages go through PatientExtractor and give an empty list instead.
		if(msg instanceof PRPAIN201310UV02 pix)
			return GetIdentifiersResponseExtractor.extractPatientIDs(pix);
		return msg == null ? null : PatientExtractor.extractGroupedIDs(PatientExtractor.extractPatient(msg));
	}

	public static List<II> extractDonorIds(SOAPBody body) throws SOAPException
	{
		Message msg = message(body);
		return msg instanceof PRPAIN201304UV02 merge ? DuplicatesResolvedExtractor.extractReplacementIDs(merge) : null;
	}

	private static void add(List<String> ids, II id)
	{
		if(id != null && id.getRoot() != null)
			ids.add(id.getRoot() + (id.getExtension() == null ? "" : "^" + id.getExtension()));
	}

	private static Message message(SOAPBody body) throws SOAPException
	{
		// Text and other non-element nodes are skipped; only the first element is unmarshalled,
		// and any failure becomes a SOAPException carrying its local name.
		for(Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling())
			if(n instanceof Element e)
				try
				{
					return MessageUnmarshaller.unmarshall(e);
				}
				catch(Exception ex)
				{
					throw new SOAPException("the body holds no HL7 v3 message :" + e.getLocalName(), ex);
				}
		return null;
	}
}
