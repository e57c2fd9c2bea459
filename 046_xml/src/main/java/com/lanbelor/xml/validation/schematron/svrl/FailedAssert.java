/*
 * JAXB binding of one failed assert: four attributes, a text child element and any number of
 * diagnostic references, which callers add to the list after construction.
 */
package com.lanbelor.xml.validation.schematron.svrl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * svrl:failed-assert: an assert whose test was false at the node at location.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FailedAssert {

	@XmlAttribute
	private String id, flag, location, test;
	/**
	 * This field has no annotation, so field access maps it to a text child element.
	 */
	private String text;
	/**
	 * The list is final and filled in place: JAXB adds to it when reading, and it starts empty, so
	 * the getter never returns null.
	 */
	@XmlElement(name = "diagnostic-reference")
	private final List<DiagnosticReference> diagnosticReference = new ArrayList<>();

	FailedAssert() {
	}

	public FailedAssert(String id, String flag, String location, String test, String text) {
		this.id = id;
		this.flag = flag;
		this.location = location;
		this.test = test;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getFlag() {
		return flag;
	}

	public String getLocation() {
		return location;
	}

	public String getTest() {
		return test;
	}

	public String getText() {
		return text;
	}

	public List<DiagnosticReference> getDiagnosticReference() {
		return diagnosticReference;
	}
}
