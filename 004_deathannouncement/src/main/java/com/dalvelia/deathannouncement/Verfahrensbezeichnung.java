package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Verfahrensbezeichnung.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Verfahrensbezeichnung">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="Geburt"/>
 *     &lt;enumeration value="Tod"/>
 *     &lt;enumeration value="EheEP"/>
 *     &lt;enumeration value="StbEvidenz"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Verfahrensbezeichnung")
@XmlEnum
public enum Verfahrensbezeichnung {

    /**
     * Geburt
     * 
     */
    @XmlEnumValue("Geburt")
    GEBURT("Geburt"),

    /**
     * Todesfall
     * 
     */
    @XmlEnumValue("Tod")
    TOD("Tod"),

    /**
     * Eheschließung/EP-Begründung
     * 
     */
    @XmlEnumValue("EheEP")
    EHE_EP("EheEP"),

    /**
     * Staatsbürgerschaftsevidenz
     * 
     */
    @XmlEnumValue("StbEvidenz")
    STB_EVIDENZ("StbEvidenz");

    /**
     * The XML text differs from the constant name; for example, EHE_EP is written as "EheEP".
     */
    private final String value;

    Verfahrensbezeichnung(String v) {
	value = v;
    }

    public String value() {
	return value;
    }

    /**
     * The match is on the exact XML text. fromValue("StbEvidenz") returns STB_EVIDENZ, while
     * "STB_EVIDENZ", "stbevidenz" or null all throw IllegalArgumentException.
     */
    public static Verfahrensbezeichnung fromValue(String v) {
	for (Verfahrensbezeichnung c : Verfahrensbezeichnung.values()) {
	    if (c.value.equals(v)) {
		return c;
	    }
	}
	throw new IllegalArgumentException(v);
    }

}
