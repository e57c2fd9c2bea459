/*
 * JAXB enum whose XML text differs from the constant names, so each constant stores its own string
 * and lookup goes by that string.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BpkPersonKitt.
 * 
 */
@XmlType(name = "BpkPersonKitt")
@XmlEnum
public enum BpkPersonKitt {

    @XmlEnumValue("Quellperson1")
    QUELLPERSON_1("Quellperson1"),

    @XmlEnumValue("Quellperson2")
    QUELLPERSON_2("Quellperson2"),

    @XmlEnumValue("Keine")
    KEINE("Keine");
    /**
     * Holds the XML text, for example "Quellperson1" for QUELLPERSON_1.
     */
    private final String value;

    BpkPersonKitt(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants and compares stored values: "Keine" returns KEINE, while "KEINE" or null
     * matches none and throws IllegalArgumentException.
     */
    public static BpkPersonKitt fromValue(String v) {
        for (BpkPersonKitt c: BpkPersonKitt.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
