package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AuswertungEbeneTyp.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="AuswertungEbeneTyp"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="BEH"/&gt;
 *     &lt;enumeration value="BDL"/&gt;
 *     &lt;enumeration value="APP"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "AuswertungEbeneTyp")
@XmlEnum
public enum AuswertungEbeneTyp {

	/**
	 * The constant names are the XML values, so they must match the schema list exactly.
	 */
	BEH, BDL, APP;

	public String value() {
		return name();
	}

	public static AuswertungEbeneTyp fromValue(String v) {
		// This is case-sensitive. Unknown values throw IllegalArgumentException, and null throws
		// NullPointerException.
		return valueOf(v);
	}

}
