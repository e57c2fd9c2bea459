package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for GeschlechtTyp.
 *
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="GeschlechtTyp">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="männlich"/>
 *     &lt;enumeration value="weiblich"/>
 *     &lt;enumeration value="unbestimmt"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "GeschlechtTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum
public enum GeschlechtTyp {

    /**
     * The umlaut in both the identifier and the XML text depends on compiling with the file's own
     * encoding.
     */
    @XmlEnumValue("männlich")
    MÄNNLICH("männlich"),
    @XmlEnumValue("weiblich")
    WEIBLICH("weiblich"),
    @XmlEnumValue("unbestimmt")
    UNBESTIMMT("unbestimmt");
    private final String value;

    GeschlechtTyp(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match against the XML text. "Männlich" or null throws
     * IllegalArgumentException carrying the input.
     */
    public static GeschlechtTyp fromValue(String v) {
        for (GeschlechtTyp c : GeschlechtTyp.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
