/*
 * Maps the gender token of the same persondata namespace to enum constants. value() and fromValue
 * convert between a constant and its XML string.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "GeschlechtTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum

public enum GeschlechtTyp {

	@XmlEnumValue("männlich")
	MAENNLICH("männlich"),
	@XmlEnumValue("weiblich")
	WEIBLICH("weiblich"),
	@XmlEnumValue("divers")
	DIVERS("divers"),
	@XmlEnumValue("offen")
	OFFEN("offen"),
	@XmlEnumValue("unbekannt")
	UNBEKANNT("unbekannt"),
	@XmlEnumValue("inter")
	INTER("inter"),
	@XmlEnumValue("keine Angabe")
	KEINE_ANGABE("keine Angabe"),
	@XmlEnumValue("")
	EMPTY("");

	private final String	value;

	GeschlechtTyp(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Uses the same exact, case-sensitive scan: "" yields EMPTY, while null or any unlisted text
	 * throws IllegalArgumentException.
	 */
	public static GeschlechtTyp fromValue(String v) {
		for (GeschlechtTyp c : GeschlechtTyp.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
