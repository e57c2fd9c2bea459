/*
 * JAXB root binding of a validation report, held as one mixed list whose order is the report's
 * order.
 */
package com.lanbelor.xml.validation.schematron.svrl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * svrl:schematron-output: the patterns run, the rules fired and the asserts failed, in order.
 */
@XmlRootElement(name = "schematron-output")
@XmlAccessorType(XmlAccessType.FIELD)
public class SchematronOutput {

	/**
	 * Each entry's class picks its element name, so an ActivePattern is written as active-pattern;
	 * reading maps the names back to these classes and keeps document order.
	 */
	@XmlElements({ @XmlElement(name = "active-pattern", type = ActivePattern.class), @XmlElement(name = "fired-rule", type = FiredRule.class),
			@XmlElement(name = "failed-assert", type = FailedAssert.class) })
	private final List<Object> activePatternAndFiredRuleAndFailedAssert = new ArrayList<>();

	public List<Object> getActivePatternAndFiredRuleAndFailedAssert() {
		return activePatternAndFiredRuleAndFailedAssert;
	}
}
