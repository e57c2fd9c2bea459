/*
 * Three one-letter codes written by constant name; fromValue uses valueOf and throws on any other
 * string.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Ehelich")
@XmlEnum
public enum Ehelich {

    E,
    U,
    N;

    public String value() {
        return name();
    }

    public static Ehelich fromValue(String v) {
        return valueOf(v);
    }

}
