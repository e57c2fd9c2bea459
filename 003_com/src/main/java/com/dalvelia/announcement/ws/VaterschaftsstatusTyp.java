/*
 * Binds the schema's paternity-status tokens to constants whose names equal their XML text, so
 * value() and fromValue() simply use name() and valueOf().
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Status der Vaterschaft beim Neugeborenen
 *
 *
 * <p>
 * Java-Klasse für VaterschaftsstatusTyp.
 *
 *
 */
@XmlType(name = "VaterschaftsstatusTyp")
@XmlEnum
public enum VaterschaftsstatusTyp {

    V,

    E,

    O;

    public String value() {
        return name();
    }

    /**
     * Matching is exact and case-sensitive, so "v" or unknown text throws
     * IllegalArgumentException.
     */
    public static VaterschaftsstatusTyp fromValue(String v) {
        return valueOf(v);
    }

}
