package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DefinierterAlternativNamenTypTyp.
 *
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="DefinierterAlternativNamenTypTyp">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Kuenstlername"/>
 *     &lt;enumeration value="Spitzname"/>
 *     &lt;enumeration value="FruehererName"/>
 *     &lt;enumeration value="Alias"/>
 *     &lt;enumeration value="NameVorErsterEhe"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "DefinierterAlternativNamenTypTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum
public enum DefinierterAlternativNamenTypTyp {

    /**
     * Constant names put an underscore between the camel-case words of the XML text, so
     * FruehererName becomes FRUEHERER_NAME. Enum.valueOf would reject the XML text; use fromValue.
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
     * Exact, case-sensitive comparison against the XML text. "fruehererName" or null throws
     * IllegalArgumentException carrying the input.
     */
    public static DefinierterAlternativNamenTypTyp fromValue(String v) {
        for (DefinierterAlternativNamenTypTyp c : DefinierterAlternativNamenTypTyp.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
