package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Art.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Art"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="E"/&gt;
 *     &lt;enumeration value="A"/&gt;
 *     &lt;enumeration value="B"/&gt;
 *     &lt;enumeration value="S"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "Art")
@XmlEnum
public enum Art {

	/**
	 * The constant names are the XML values, so renaming one changes the wire format.
	 */
	E, A, B, S;

	public String value() {
		return name();
	}

	public static Art fromValue(String v) {
		// This is an exact, case-sensitive match. An unknown value throws
		// IllegalArgumentException, and null throws NullPointerException.
		return valueOf(v);
	}

}
