/*
 * JAXB binding of one svrl:active-pattern entry, with id and name written as XML attributes.
 */
package com.lanbelor.xml.validation.schematron.svrl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * svrl:active-pattern: a pattern that was run.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ActivePattern {

	@XmlAttribute
	private String id, name;

	/**
	 * JAXB needs this no-argument constructor to create instances when reading.
	 */
	ActivePattern() {
	}

	public ActivePattern(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
