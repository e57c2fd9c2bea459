/*
 * Stand-in for the JAXB bindings generated from the eCH-0090 v1 schema (envelope of a sedex
 * message), which no package registry serves (see README, "Stand-ins"): written by hand with only
 * the members that 038_client calls.
 */
@XmlSchema(namespace = "http://www.ech.ch/xmlns/eCH-0090/1", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.ech.xmlns.ech_0090._1;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
