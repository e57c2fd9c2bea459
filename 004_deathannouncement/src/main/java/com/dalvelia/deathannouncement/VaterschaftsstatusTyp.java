package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Kategorie Vaterschaftsstatus
 * 
 * <p>
 * Java-Klasse für VaterschaftsstatusTyp.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="VaterschaftsstatusTyp">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="V"/>
 *     &lt;enumeration value="E"/>
 *     &lt;enumeration value="O"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "VaterschaftsstatusTyp")
@XmlEnum
public enum VaterschaftsstatusTyp {

    /**
     * Vater ausgewiesen
     * 
     */
    V,

    /**
     * Vater ermittelt
     * 
     */
    E,

    /**
     * Vater unbekannt
     * 
     */
    O;

    /**
     * The XML value is the constant name itself, so renaming V, E or O changes the wire format.
     */
    public String value() {
	return name();
    }

    /**
     * This delegates to valueOf. An unknown letter such as "X" throws IllegalArgumentException,
     * and null throws NullPointerException.
     */
    public static VaterschaftsstatusTyp fromValue(String v) {
	return valueOf(v);
    }

}
