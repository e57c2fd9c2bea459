/*
 * The XML tokens are the single-letter constant names, so conversion needs no stored text.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "EheaufloesungGrund")
@XmlEnum
public enum EheaufloesungGrund {

    S,
    N,
    A,
    T,
    E;

    public String value() {
        return name();
    }

    /**
     * Unknown letters throw IllegalArgumentException; null throws NullPointerException.
     */
    public static EheaufloesungGrund fromValue(String v) {
        return valueOf(v);
    }

}
