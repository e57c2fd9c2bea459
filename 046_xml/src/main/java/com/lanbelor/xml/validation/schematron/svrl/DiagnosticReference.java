/*
 * JAXB binding of one diagnostic reference, created with both values and read through getters.
 */
package com.lanbelor.xml.validation.schematron.svrl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * svrl:diagnostic-reference: the text of a diagnostic an assert names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagnosticReference {

	@XmlAttribute
	private String diagnostic;
	/**
	 * This field has no annotation, so field access maps it to a child element named text, in the
	 * package namespace.
	 */
	private String text;

	DiagnosticReference() {
	}

	public DiagnosticReference(String diagnostic, String text) {
		this.diagnostic = diagnostic;
		this.text = text;
	}

	public String getDiagnostic() {
		return diagnostic;
	}

	public String getText() {
		return text;
	}
}
