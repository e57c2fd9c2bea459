/*
 * Stand-in: the JAXB binding of the W3C PROV-XML schema (namespace http://www.w3.org/ns/prov#) is served by no registry.
 * Hand-written with only the types and members that 020's ProvenanceHLConsumer uses; other PROV elements are skipped on reading.
 */
package org.w3.ns.prov_;

import javax.xml.namespace.QName;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	private static final QName DOCUMENT = new QName("http://www.w3.org/ns/prov#", "document");

	@XmlElementDecl(namespace = "http://www.w3.org/ns/prov#", name = "document")
	public JAXBElement<Document> createDocument(Document value) {
		return new JAXBElement<>(DOCUMENT, Document.class, value);
	}
}
