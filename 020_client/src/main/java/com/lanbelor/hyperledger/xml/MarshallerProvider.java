/*
 * Gives PROV-XML unmarshallers from one JAXB context, which is built on first use under the class
 * lock. Each call gets a new unmarshaller, because unmarshallers are not thread-safe while the
 * context is.
 */
package com.lanbelor.hyperledger.xml;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

/**
 * JAXB (un)marshallers of the W3C PROV-XML types (org.w3.ns.prov_).
 */
public final class MarshallerProvider {

	private static JAXBContext provenance;

	private MarshallerProvider() {
	}

	public static synchronized Unmarshaller getProvenanceUnmarshaller() throws JAXBException {
		if (provenance == null)
			provenance = JAXBContext.newInstance(org.w3.ns.prov_.ObjectFactory.class);
		return provenance.createUnmarshaller();
	}
}
