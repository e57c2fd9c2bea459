/*
 * Binds the nine named values of the persondata schema type BundeslandTyp, plus an empty token, to
 * enum constants, converting through the stored XML text.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "BundeslandTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum
public enum BundeslandTyp {

    @XmlEnumValue("Wien")
    WIEN("Wien"),
    /**
     * The XML text keeps the umlaut while the constant name spells it "OE", so the two forms
     * differ and are not interchangeable.
     */
    @XmlEnumValue("Niederösterreich")
    NIEDEROESTERREICH("Niederösterreich"),
    @XmlEnumValue("Burgenland")
    BURGENLAND("Burgenland"),
    @XmlEnumValue("Oberösterreich")
    OBEROESTERREICH("Oberösterreich"),
    @XmlEnumValue("Steiermark")
    STEIERMARK("Steiermark"),
    @XmlEnumValue("Salzburg")
    SALZBURG("Salzburg"),
    @XmlEnumValue("Kärnten")
    KAERNTEN("Kärnten"),
    @XmlEnumValue("Tirol")
    TIROL("Tirol"),
    @XmlEnumValue("Vorarlberg")
    VORARLBERG("Vorarlberg"),
    /**
     * Lets an empty element resolve to EMPTY through fromValue instead of failing.
     */
    @XmlEnumValue("")
    EMPTY("");
    private final String value;

    BundeslandTyp(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the stored text, so "Wien " with a trailing space, or null,
     * throws IllegalArgumentException.
     */
    public static BundeslandTyp fromValue(String v) {
        for (BundeslandTyp c: BundeslandTyp.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
