package com.lanbelor.hl7v3.util;

import com.lanbelor.hl7v3.ws.interfaces.Message;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import org.w3c.dom.Element;

/**
 * An HL7 v3 message read from its root element: the type follows the element name (PRPA_IN201305UV02, MCCI_IN000002UV01, ...).
 */
public class MessageUnmarshaller
{
	public static Message unmarshall(Element root) throws JAXBException
	{
		Object o = MarshallerProvider.getPixManagerUnmarshaller().unmarshal(root);
		if(o instanceof JAXBElement<?> e)
			o = e.getValue();
		if(!(o instanceof Message))
			throw new JAXBException("not an HL7 v3 message :" + root.getLocalName());
		return (Message)o;
	}
}
