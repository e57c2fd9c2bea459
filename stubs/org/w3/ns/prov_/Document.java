/*
 * Stand-in: the JAXB binding of the W3C PROV-XML schema (namespace http://www.w3.org/ns/prov#) is served by no registry.
 * Hand-written with only the types and members that 020's ProvenanceHLConsumer uses; other PROV elements are skipped on reading.
 */
package org.w3.ns.prov_;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

/** prov:document: its entities and derivations, in document order */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Document")
public class Document {

	@XmlElements({ @XmlElement(name = "entity", type = Entity.class), @XmlElement(name = "wasDerivedFrom", type = Derivation.class) })
	protected List<Object> entityOrActivityOrWasGeneratedBy;

	public List<Object> getEntityOrActivityOrWasGeneratedBy() {
		if (entityOrActivityOrWasGeneratedBy == null)
			entityOrActivityOrWasGeneratedBy = new ArrayList<>();
		return entityOrActivityOrWasGeneratedBy;
	}
}
