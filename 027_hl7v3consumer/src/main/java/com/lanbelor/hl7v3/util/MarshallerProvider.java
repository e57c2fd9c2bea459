package com.lanbelor.hl7v3.util;

import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

/**
 * Marshallers and unmarshallers of the HL7 v3 messages: one shared context of the generated types (PIX manager, PDQ
 * supplier and XCPD gateway messages are all in it); marshallers and unmarshallers are not thread-safe, so each call
 * creates its own.
 */
public class MarshallerProvider
{
	private static JAXBContext context;

	public static synchronized JAXBContext getContext() throws JAXBException
	{
		if(context == null)
			context = JAXBContext.newInstance(ObjectFactory.class);
		return context;
	}

	private static Marshaller marshaller() throws JAXBException
	{
		Marshaller m = getContext().createMarshaller();
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		return m;
	}

	public static Marshaller getPixManagerMarshaller() throws JAXBException
	{
		return marshaller();
	}

	public static Unmarshaller getPixManagerUnmarshaller() throws JAXBException
	{
		return getContext().createUnmarshaller();
	}

	public static Marshaller getPdqSupplierMarshaller() throws JAXBException
	{
		return marshaller();
	}

	public static Unmarshaller getPdqSupplierUnmarshaller() throws JAXBException
	{
		return getContext().createUnmarshaller();
	}

	public static Marshaller getXcpdGatewayMarshaller() throws JAXBException
	{
		return marshaller();
	}

	public static Unmarshaller getXcpdGatewayUnmarshaller() throws JAXBException
	{
		return getContext().createUnmarshaller();
	}
}
