/*
 * Hands out JAXB marshallers and unmarshallers from one context, which is built lazily for the
 * web-service package and shared by both methods. Synchronizing both methods stops two first
 * callers from building it twice.
 */
package com.dalvelia.announcement.sender;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

public class MarshallerProvider {
	private static JAXBContext jaxbctx = null;
	public static synchronized Marshaller getMarshaller() throws JAXBException {
			if (jaxbctx == null)
				jaxbctx = JAXBContext.newInstance("com.dalvelia.announcement.ws");
			// Creates a new marshaller with indented output on each call, since marshallers are
			// not thread-safe.
			Marshaller marshaller = jaxbctx.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return marshaller;
	}
	
	public static synchronized Unmarshaller getUnmarshaller() throws JAXBException {
		if (jaxbctx == null)
			jaxbctx = JAXBContext.newInstance("com.dalvelia.announcement.ws");
		Unmarshaller unmarshaller = jaxbctx.createUnmarshaller();
		return unmarshaller;
	}
}
