/*
 * JAXB enum of role constants whose XML text equals the Java constant name, converted both ways
 * through name() and valueOf.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BehoerdeRolle.
 * 
 */
@XmlType(name = "BehoerdeRolle")
@XmlEnum
public enum BehoerdeRolle {

    BEH_GEBURT,
    VERTRETUNG,
    VERFAHRENSBEHOERDE,
    JUGENDWOHLFAHRTSTRAEGER,
    EHESCHLIESSUNGSBEHOERDE,
    VERPARTNERUNGSBEHOERDE,
    GERICHT,
    ANERKENNUNG,
    NOTAR,
    BOTSCHAFT,
    LETZTE_VOREHE,
    LETZTE_EP,
    AUFLOESUNG_LETZTE_VOREHE,
    AUFLOESUNG_LETZTE_EP,
    EHEMUENDIGKEITSGERICHT,
    ERSETZUNG_VERWEIGERUNG,
    STANDESAMT,
    BEZIRKSVERWALTUNGSBEHOERDE,
    FESTSTELLENDES_GERICHT,
    GERICHT_ERKLAERUNG,
    UNEHELICHKEITSERKLAERUNG,
    BUNDESPRAESIDENT,
    BEHOERDE_TOD,
    LANDESHAUPTMANNSCHAFT,
    FESTSETZUNG_GERICHT,
    GESETZLICHER_VERTRETER,
    AUSSTELLUNG_STAATSBUERGERSCHAFTSNACHWEIS,
    ERWERBSBESCHEID,
    VERLUSTBESCHEID,
    AUFHEBUNGSBESCHEID,
    REAKTIVIERUNGSBESCHEID,
    IDENTITAETSNACHWEIS,
    PROTOKOLL,
    ANORDNUNG_BERICHTIGUNG;

    /**
     * Renaming a constant changes the XML text it writes and the text it accepts.
     */
    public String value() {
        return name();
    }

    /**
     * Only the exact, case-sensitive constant name matches; any other string throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static BehoerdeRolle fromValue(String v) {
        return valueOf(v);
    }

}
