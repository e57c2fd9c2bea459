package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FamilienstandTyp.
 *
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="FamilienstandTyp">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ledig"/>
 *     &lt;enumeration value="verheiratet"/>
 *     &lt;enumeration value="in eingetragener Partnerschaft lebend"/>
 *     &lt;enumeration value="geschieden"/>
 *     &lt;enumeration value="aufgelöste eingetragene Partnerschaft"/>
 *     &lt;enumeration value="verwitwet"/>
 *     &lt;enumeration value="hinterbliebener eingetragener Partner"/>
 *     &lt;enumeration value="unbekannt"/>
 *     &lt;enumeration value="Ehe aufgehoben"/>
 *     &lt;enumeration value="Ehe für nichtig erklärt"/>
 *     &lt;enumeration value="eingetragener Partnerschaft für nichtig erklärt"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "FamilienstandTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum
public enum FamilienstandTyp {

    /**
     * The XML text is lowercase and may contain spaces and umlauts. Constant names are the same
     * text uppercased with spaces replaced by underscores.
     */
    @XmlEnumValue("ledig")
    LEDIG("ledig"),
    @XmlEnumValue("verheiratet")
    VERHEIRATET("verheiratet"),
    @XmlEnumValue("in eingetragener Partnerschaft lebend")
    IN_EINGETRAGENER_PARTNERSCHAFT_LEBEND("in eingetragener Partnerschaft lebend"),
    @XmlEnumValue("geschieden")
    GESCHIEDEN("geschieden"),
    /**
     * Umlauts appear in both the identifier and the string. The source must be compiled with the
     * encoding it was saved in, or the constant and its XML text change.
     */
    @XmlEnumValue("aufgelöste eingetragene Partnerschaft")
    AUFGELÖSTE_EINGETRAGENE_PARTNERSCHAFT("aufgelöste eingetragene Partnerschaft"),
    @XmlEnumValue("verwitwet")
    VERWITWET("verwitwet"),
    @XmlEnumValue("hinterbliebener eingetragener Partner")
    HINTERBLIEBENER_EINGETRAGENER_PARTNER("hinterbliebener eingetragener Partner"),
    @XmlEnumValue("unbekannt")
    UNBEKANNT("unbekannt"),
    @XmlEnumValue("Ehe aufgehoben")
    EHE_AUFGEHOBEN("Ehe aufgehoben"),
    @XmlEnumValue("Ehe für nichtig erklärt")
    EHE_FÜR_NICHTIG_ERKLÄRT("Ehe für nichtig erklärt"),
    @XmlEnumValue("eingetragener Partnerschaft für nichtig erklärt")
    EINGETRAGENER_PARTNERSCHAFT_FÜR_NICHTIG_ERKLÄRT("eingetragener Partnerschaft für nichtig erklärt");
    private final String value;

    FamilienstandTyp(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Requires the exact XML text, including case and spaces. "Ehe aufgehoben" matches; "ehe
     * aufgehoben" or null throws IllegalArgumentException carrying the input.
     */
    public static FamilienstandTyp fromValue(String v) {
        for (FamilienstandTyp c : FamilienstandTyp.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
