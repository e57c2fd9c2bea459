/*
 * Maps the zpsboolean XML values Y, N and the empty string to constants, keeping each XML text in
 * a field.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for zpsboolean.
 *
 */
@XmlType(name = "zpsboolean")
@XmlEnum
public enum Zpsboolean {

    @XmlEnumValue("Y")
    Y("Y"),

    @XmlEnumValue("N")
    N("N"),

    @XmlEnumValue("")
    EMPTY("");

    private final String value;

    Zpsboolean(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Compares the given text with each constant's stored text in turn. Null or unknown text, such
     * as a lowercase y, throws IllegalArgumentException.
     */
    public static Zpsboolean fromValue(String value) {
        for (Zpsboolean v : Zpsboolean.values()) {
            if (v.value.equals(value)) {
                return v;
            }
        }
        throw new IllegalArgumentException(value);
    }

}
