package com.lanbelor.xml.validation.schematron.svrl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * svrl:fired-rule: a rule whose context matched a node; the asserts failed there follow it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FiredRule {

	@XmlAttribute
	private String id, context;

	FiredRule() {
	}

	public FiredRule(String id, String context) {
		this.id = id;
		this.context = context;
	}
}
