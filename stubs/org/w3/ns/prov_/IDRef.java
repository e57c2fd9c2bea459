/*
 * Stand-in: the JAXB binding of the W3C PROV-XML schema (namespace http://www.w3.org/ns/prov#) is served by no registry.
 * Hand-written with only the types and members that 020's ProvenanceHLConsumer uses; other PROV elements are skipped on reading.
 */
package org.w3.ns.prov_;

import javax.xml.namespace.QName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/** a reference to a PROV element by its prov:ref */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IDRef")
public class IDRef {

	@XmlAttribute(name = "ref")
	protected QName ref;

	public QName getRef() {
		return ref;
	}
}
