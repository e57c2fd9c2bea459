/*
 * Source systems bound to XML type SourceSystem; each constant keeps its XML text for value() and
 * fromValue.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "SourceSystem")
@XmlEnum
public enum SourceSystem {

    ZMR("ZMR"),

    ZPS("ZPS"),

    /**
     * The XML text ERnP differs from the constant name, so it is given explicitly.
     */
    @XmlEnumValue("ERnP")
    E_RN_P("ERnP");

    private final String value;

    SourceSystem(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive match on the XML text; "ernp" or null finds nothing and throws
     * IllegalArgumentException.
     */
    public static SourceSystem fromValue(String value) {
        for (SourceSystem c : SourceSystem.values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }

}
