package com.lanbelor.hl7v3.util;

import com.lanbelor.hl7v3.ws.interfaces.Message;
import jakarta.xml.bind.JAXBException;
import org.w3c.dom.Document;

/**
 * An HL7 v3 message as a DOM document (its root element is the interaction, e.g. PRPA_IN201310UV02).
 */
public class MessageMarshaller
{
	public static Document toDocument(Message message) throws JAXBException
	{
		Document doc = MarshallingUtils.newDocument();
		MarshallerProvider.getPixManagerMarshaller().marshal(message, doc);
		return doc;
	}
}
