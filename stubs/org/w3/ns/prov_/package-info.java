/*
 * Stand-in: the JAXB binding of the W3C PROV-XML schema (namespace http://www.w3.org/ns/prov#) is served by no registry.
 * Hand-written with only the types and members that 020's ProvenanceHLConsumer uses; other PROV elements are skipped on reading.
 */
@XmlSchema(namespace = "http://www.w3.org/ns/prov#", elementFormDefault = XmlNsForm.QUALIFIED, attributeFormDefault = XmlNsForm.QUALIFIED)
package org.w3.ns.prov_;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
