/*
 * Binds the three XML tokens of the schema type BpkPersonKitt to enum constants, keeping each
 * token as text so that value and fromValue convert between the two.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "BpkPersonKitt")
@XmlEnum
public enum BpkPersonKitt {

    @XmlEnumValue("Quellperson1")
    QUELLPERSON_1("Quellperson1"),
    @XmlEnumValue("Quellperson2")
    QUELLPERSON_2("Quellperson2"),
    @XmlEnumValue("Keine")
    KEINE("Keine");
    private final String value;

    BpkPersonKitt(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans every constant and compares case-sensitively, so "keine" or null finds no match and
     * throws IllegalArgumentException.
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
