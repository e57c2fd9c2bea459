/*
 * Stand-in for the JAXB bindings generated from the eCH-0214 v1 schema (SPID queries of the UPI),
 * which no package registry serves (see README, "Stand-ins"): written by hand with only the members
 * that 038_client and 025's upi.mapper call.
 */
@XmlSchema(namespace = "http://www.ech.ch/xmlns/eCH-0214/1", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.ech.xmlns.ech_0214._1;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
