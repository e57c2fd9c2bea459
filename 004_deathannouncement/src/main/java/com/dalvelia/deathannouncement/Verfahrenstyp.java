package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Verfahrenstyp.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Verfahrenstyp">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="NEUERFASSUNG"/>
 *     &lt;enumeration value="NACHERFASSUNG"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Verfahrenstyp")
@XmlEnum
public enum Verfahrenstyp {

    /**
     * The XML values are these constant names, so renaming either constant changes what is sent
     * and accepted.
     */
    NEUERFASSUNG, NACHERFASSUNG;

    public String value() {
	return name();
    }

    /**
     * valueOf is case-sensitive, so "Neuerfassung" throws IllegalArgumentException.
     */
    public static Verfahrenstyp fromValue(String v) {
	return valueOf(v);
    }

}
