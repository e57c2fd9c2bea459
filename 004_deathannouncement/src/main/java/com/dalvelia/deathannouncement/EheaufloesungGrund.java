/*
 * Four one-letter codes written by constant name; fromValue uses valueOf, so unknown text throws
 * IllegalArgumentException.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EheaufloesungGrund")
@XmlEnum
public enum EheaufloesungGrund {

    S,
    N,
    A,
    T;

    public String value() {
        return name();
    }

    public static EheaufloesungGrund fromValue(String v) {
        return valueOf(v);
    }

}
