/*
 * Maps three one-letter XML tokens and an empty token to constants through a stored text field.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "EntscheidungTyp")
@XmlEnum
public enum EntscheidungTyp {

    @XmlEnumValue("Y")
    Y("Y"),
    @XmlEnumValue("N")
    N("N"),
    @XmlEnumValue("U")
    U("U"),
    /**
     * An empty element becomes EMPTY, so fromValue("") succeeds.
     */
    @XmlEnumValue("")
    EMPTY("");
    private final String value;

    EntscheidungTyp(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive scan, so "y" or null throws IllegalArgumentException.
     */
    public static EntscheidungTyp fromValue(String v) {
        for (EntscheidungTyp c: EntscheidungTyp.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
