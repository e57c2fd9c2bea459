package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArtObduktionTyp.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="ArtObduktionTyp">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="K"/>
 *     &lt;enumeration value="S"/>
 *     &lt;enumeration value="G"/>
 *     &lt;enumeration value="N"/>
 *     &lt;enumeration value=""/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ArtObduktionTyp")
@XmlEnum
public enum ArtObduktionTyp {

	/**
	 * klinische Obduktion durchgeführt
	 * 
	 */
	@XmlEnumValue("K")
	K("K"),

	/**
	 * temporäre Stichobduktion durchgeführt, vor Endanzeige abgeschlossen
	 * 
	 */
	@XmlEnumValue("S")
	S("S"),

	/**
	 * temporäre gerichtliche Obduktion angeordnet, vor Endanzeige abgeschlossen
	 * 
	 */
	@XmlEnumValue("G")
	G("G"),

	/**
	 * keine Obduktion angeordnet und durchgeführt
	 * 
	 */
	@XmlEnumValue("N")
	N("N"),

	/**
	 * kein Befund vorhanden
	 * 
	 */
	@XmlEnumValue("")
	EMPTY("");

	/**
	 * Explicit values are needed because the empty string, a valid schema value, cannot be a
	 * constant name. EMPTY carries it.
	 */
	private final String value;

	ArtObduktionTyp(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * A linear scan over the five values. Null or an unknown string ends in
	 * IllegalArgumentException; an empty string returns EMPTY.
	 */
	public static ArtObduktionTyp fromValue(String v) {
		for (ArtObduktionTyp c : ArtObduktionTyp.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
