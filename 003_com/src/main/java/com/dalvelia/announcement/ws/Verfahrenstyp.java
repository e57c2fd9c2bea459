/*
 * Binds the capture-type tokens to constants whose names equal their XML text, so value() and
 * fromValue() rely on name() and valueOf().
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Erfassungsart im Meldeverfahren
 *
 *
 * <p>
 * Java-Klasse für Verfahrenstyp.
 *
 *
 */
@XmlType(name = "Verfahrenstyp")
@XmlEnum
public enum Verfahrenstyp {

    NEUERFASSUNG,

    NACHERFASSUNG;

    public String value() {
        return name();
    }

    /**
     * An unknown or wrongly cased string throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static Verfahrenstyp fromValue(String v) {
        return valueOf(v);
    }

}
