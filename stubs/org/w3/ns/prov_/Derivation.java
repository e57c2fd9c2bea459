/*
 * Stand-in: the JAXB binding of the W3C PROV-XML schema (namespace http://www.w3.org/ns/prov#) is served by no registry.
 * Hand-written with only the types and members that 020's ProvenanceHLConsumer uses; other PROV elements are skipped on reading.
 */
package org.w3.ns.prov_;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** prov:wasDerivedFrom: the entity used */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Derivation")
public class Derivation {

	@XmlElement(name = "usedEntity")
	protected IDRef usedEntity;

	public IDRef getUsedEntity() {
		return usedEntity;
	}
}
