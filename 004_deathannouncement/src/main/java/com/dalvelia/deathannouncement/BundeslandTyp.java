/*
 * Enumerates nine state names as XML binding constants in the persondata namespace, and each
 * constant keeps its exact XML string so values can be converted in both directions.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "BundeslandTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum
public enum BundeslandTyp {
    @XmlEnumValue("Wien")
    WIEN("Wien"),
    @XmlEnumValue("Niederösterreich")
    NIEDERÖSTERREICH("Niederösterreich"),
    @XmlEnumValue("Burgenland")
    BURGENLAND("Burgenland"),
    @XmlEnumValue("Oberösterreich")
    OBERÖSTERREICH("Oberösterreich"),
    @XmlEnumValue("Steiermark")
    STEIERMARK("Steiermark"),
    @XmlEnumValue("Salzburg")
    SALZBURG("Salzburg"),
    @XmlEnumValue("Kärnten")
    KÄRNTEN("Kärnten"),
    @XmlEnumValue("Tirol")
    TIROL("Tirol"),
    @XmlEnumValue("Vorarlberg")
    VORARLBERG("Vorarlberg");
    /**
     * Holds the exact schema string, umlauts included, which can differ from the constant's Java
     * name in case.
     */
    private final String value;

    BundeslandTyp(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Checks each constant in declaration order and returns the first one whose stored string
     * equals v exactly; for example "Wien" yields WIEN, but "wien" or a null v matches nothing and
     * throws IllegalArgumentException with v as the message.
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
