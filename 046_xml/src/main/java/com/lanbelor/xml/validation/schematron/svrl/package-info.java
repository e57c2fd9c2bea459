/**
 * The part of the Schematron Validation Report Language (SVRL, ISO/IEC 19757-3) that the
 * validation reports use, bound with JAXB.
 */
@XmlSchema(namespace = "http://purl.oclc.org/dsdl/svrl", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.xml.validation.schematron.svrl;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
