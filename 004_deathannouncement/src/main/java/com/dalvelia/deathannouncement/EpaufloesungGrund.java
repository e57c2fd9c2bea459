/*
 * Three one-letter codes written by constant name; fromValue uses valueOf, so unknown strings
 * throw and null throws NullPointerException.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EpaufloesungGrund")
@XmlEnum
public enum EpaufloesungGrund {

    N,
    L,
    T;

    public String value() {
        return name();
    }

    public static EpaufloesungGrund fromValue(String v) {
        return valueOf(v);
    }

}
