/*
 * Maps the marital-status token of the persondata XML namespace to enum constants and back. JAXB
 * binds each constant through its @XmlEnumValue string. value() returns the same string for a
 * constant, and fromValue turns a string back into its constant.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "FamilienstandTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum

public enum FamilienstandTyp {

	@XmlEnumValue("ledig")
	LEDIG("ledig"),
	@XmlEnumValue("verheiratet")
	VERHEIRATET("verheiratet"),
	@XmlEnumValue("in eingetragener Partnerschaft lebend")
	IN_EINGETRAGENER_PARTNERSCHAFT_LEBEND("in eingetragener Partnerschaft lebend"),
	@XmlEnumValue("geschieden")
	GESCHIEDEN("geschieden"),
	/**
	 * Constant names write the umlaut as two letters, but the XML string keeps the umlaut, so
	 * fromValue needs the umlaut spelling to find this constant.
	 */
	@XmlEnumValue("aufgelöste eingetragene Partnerschaft")
	AUFGELOESTE_EINGETRAGENE_PARTNERSCHAFT("aufgelöste eingetragene Partnerschaft"),
	@XmlEnumValue("verwitwet")
	VERWITWET("verwitwet"),
	@XmlEnumValue("hinterbliebener eingetragener Partner")
	HINTERBLIEBENER_EINGETRAGENER_PARTNER("hinterbliebener eingetragener Partner"),
	@XmlEnumValue("unbekannt")
	UNBEKANNT("unbekannt"),
	@XmlEnumValue("Ehe aufgehoben")
	EHE_AUFGEHOBEN("Ehe aufgehoben"),
	@XmlEnumValue("Ehe für nichtig erklärt")
	EHE_FUER_NICHTIG_ERKLAERT("Ehe für nichtig erklärt"),
	@XmlEnumValue("eingetragener Partnerschaft für nichtig erklärt")
	EINGETRAGENER_PARTNERSCHAFT_FUER_NICHTIG_ERKLAERT("eingetragener Partnerschaft für nichtig erklärt"),
	/**
	 * Gives an empty string its own constant, so fromValue("") returns EMPTY instead of throwing.
	 */
	@XmlEnumValue("")
	EMPTY("");
	
	private final String	value;

	FamilienstandTyp(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans values() in declaration order and compares with String.equals, so matching is exact
	 * and case-sensitive: "Ledig" or " ledig" finds nothing. A null argument matches no constant
	 * and also ends in IllegalArgumentException.
	 */
	public static FamilienstandTyp fromValue(String v) {
		for (FamilienstandTyp c : FamilienstandTyp.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
