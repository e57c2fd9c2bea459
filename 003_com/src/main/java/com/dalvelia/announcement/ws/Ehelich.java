/*
 * Each XML token equals a constant name, so value returns name and fromValue uses valueOf.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Ehelich")
@XmlEnum
public enum Ehelich {

    E,
    U,
    N;

    public String value() {
        return name();
    }

    /**
     * A lowercase or unknown letter throws IllegalArgumentException.
     */
    public static Ehelich fromValue(String v) {
        return valueOf(v);
    }

}
