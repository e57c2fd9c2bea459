package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AnonymgeburtType")
@XmlEnum
public enum AnonymgeburtType {

    /**
     * The constant names are the XML literals. fromValue throws IllegalArgumentException on
     * unknown text and NullPointerException on null.
     */
    A, B, F, T, E;

    /**
     * Returns the value as a String
     *
     * @return value
     */
    public String value() {
        return name();
    }

    /**
     * Creates the enum entry from a String
     *
     * @param v
     * @return value
     */
    public static AnonymgeburtType fromValue(String v) {
        return valueOf(v);
    }
}
