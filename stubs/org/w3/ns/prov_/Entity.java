/*
 * Stand-in: the JAXB binding of the W3C PROV-XML schema (namespace http://www.w3.org/ns/prov#) is served by no registry.
 * Hand-written with only the types and members that 020's ProvenanceHLConsumer uses; other PROV elements are skipped on reading.
 */
package org.w3.ns.prov_;

import javax.xml.namespace.QName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** prov:entity: its prov:id and prov:value (untyped content: a DOM element) */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Entity")
public class Entity {

	@XmlAttribute(name = "id")
	protected QName id;

	@XmlElement(name = "value")
	protected Object value;

	public QName getId() {
		return id;
	}

	public Object getValue() {
		return value;
	}
}
