/*
 * Enum of five one-letter codes whose XML value is the constant name; fromValue maps a string back
 * through valueOf and throws IllegalArgumentException for any other string.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AnonymgeburtType.
 * 
 */
@XmlType(name = "AnonymgeburtType")
@XmlEnum
public enum AnonymgeburtType {

	A,
	B,
	F,
	T,
	E;

	public String value() {
		return name();
	}

	public static AnonymgeburtType fromValue(String v) {
		return valueOf(v);
	}

}
