package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Kenn- zeichen, ob ein Verhältnis ein gemeinsames im Hauptwohnsitz ist (H), oder nur ein Nebenwohnsitz (N), oder
 * allenfalls ein Obdach besteht (O), welches einROhPer in seiner persönlichen Lebensgestaltung in gewisser Weise
 * einschränkt.
 * 
 * 
 * <p>
 * Java-Klasse für Wohnsitzqualitaet.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Wohnsitzqualitaet">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="H">
 *       &lt;annotation>
 *         &lt;documentation>Hauptwohnsitz&lt;/documentation>
 *       &lt;/annotation>
 *     &lt;/enumeration>
 *     &lt;enumeration value="N">
 *       &lt;annotation>
 *         &lt;documentation>Nebenwohnsitz&lt;/documentation>
 *       &lt;/annotation>
 *     &lt;/enumeration>
 *     &lt;enumeration value="O">
 *       &lt;annotation>
 *         &lt;documentation>Obdach&lt;/documentation>
 *       &lt;/annotation>
 *     &lt;/enumeration>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Wohnsitzqualitaet", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum
public enum Wohnsitzqualitaet {

    /**
     * Hauptwohnsitz
     * 
     */
    H,

    /**
     * Nebenwohnsitz
     * 
     */
    N,

    /**
     * Obdach
     * 
     */
    O;

    public String value() {
	return name();
    }

    /**
     * The lookup is exact and case-sensitive. "h" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static Wohnsitzqualitaet fromValue(String v) {
	return valueOf(v);
    }

}
