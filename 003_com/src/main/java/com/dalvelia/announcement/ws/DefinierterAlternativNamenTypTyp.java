/*
 * Binds the five alternative-name kinds of the persondata schema type to constants; value returns
 * the XML token and fromValue looks it up.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "DefinierterAlternativNamenTypTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum
public enum DefinierterAlternativNamenTypTyp {

    /**
     * XML tokens are CamelCase without umlauts, such as "FruehererName", while constant names are
     * upper case with underscores, so only value gives the XML form.
     */
    @XmlEnumValue("Kuenstlername")
    KUENSTLERNAME("Kuenstlername"),
    @XmlEnumValue("Spitzname")
    SPITZNAME("Spitzname"),
    @XmlEnumValue("FruehererName")
    FRUEHERER_NAME("FruehererName"),
    @XmlEnumValue("Alias")
    ALIAS("Alias"),
    @XmlEnumValue("NameVorErsterEhe")
    NAME_VOR_ERSTER_EHE("NameVorErsterEhe");
    private final String value;

    DefinierterAlternativNamenTypTyp(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive scan over values(); an unmatched or null string throws
     * IllegalArgumentException.
     */
    public static DefinierterAlternativNamenTypTyp fromValue(String v) {
        for (DefinierterAlternativNamenTypTyp c: DefinierterAlternativNamenTypTyp.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
