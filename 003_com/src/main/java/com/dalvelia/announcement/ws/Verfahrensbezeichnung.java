/*
 * Binds the schema's procedure names to constants with Java-style names. Each constant stores its
 * XML spelling in a field, which value() and fromValue() use instead of name().
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Gefuehrtes Verfahren
 *
 *
 * <p>
 * Java-Klasse für Verfahrensbezeichnung.
 *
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
     * Tod
     *
     */
    @XmlEnumValue("Tod")
    TOD("Tod"),

    @XmlEnumValue("EheEP")
    EHE_EP("EheEP"),

    /**
     * Staatsbürgerschaft
     *
     */
    @XmlEnumValue("StbEvidenz")
    STB_EVIDENZ("StbEvidenz");
    private final String value;

    Verfahrensbezeichnung(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all constants and compares exactly against the stored XML spelling. For example,
     * "EheEP" yields EHE_EP, while "EHE_EP" or null matches nothing and throws
     * IllegalArgumentException.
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
