/*
 * Lists domain-data categories as constants whose XML form is exactly the constant name, with no
 * separate string values and no namespace of its own.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DomainDataValueType")
@XmlEnum
public enum DomainDataValueType {

    /**
     * Renaming or removing a constant also changes or drops the XML string it reads and writes,
     * because value() returns name().
     */
    ALLE,
    DOMAINTYP,
    EDITDOMAINTYP,
    ANTRAGSTELLER,
    ANZEIGERTYP,
    ARTNACHWEIS,
    ARTNAMENSAENDERUNG,
    ASYLKZ,
    AUFLOESUNGSGRUND,
    AUSWEISART,
    AUKTORENROLLE,
    BEHOERDENROLLEN,
    BEHOERDENTYP,
    ERWERBSPARAGRAPH,
    GEBANONYM,
    GEMEINDETYP,
    GESETZLVERTRETER,
    GESVERTRECHTSGRUNDLAGE,
    GESCHLECHT,
    GRUNDEINZIEHFEHLER,
    GRUNDNAMENSVERAENDERUNG,
    GRUNDNICHTBEURKGEB,
    NAMENSFUEHRUNG,
    NAMFUEHRGEMKINDER,
    NAMENSZUSATZTYP,
    PERSONENROLLEN,
    RELIGION,
    VERLUSTPARAGRAPH,
    TYPNAMENSAENDERUNG,
    VANERKENNUNGSART,
    AUSSTELLUNGSGRUND,
    NAEZUSTIMMUNGALS,
    STBMARKIERUNG,
    HINWEISE,
    STATUSPERSON,
    SOMWINZEIT,
    PERSONENSTAND,
    OBSORGEWIDERRUFEN,
    OBSORGEHAEUSLGEM,
    OBSORGEBETREUUNG,
    BUNDESLAND,
    VORGANG,
    LOCATIONTYP,
    DATENQUALITAET,
    TODESERFASSUNGSART,
    VERFAHRENSTYP,
    ARTBESIMMUNGFN,
    DRUCKENDOKUMENTTYP,
    VAZUSTIMMUNGALS,
    WBMITTEILUNGART,
    WBMITTARTDETAIL,
    WBMITTSTATUS,
    STAATSANGSTATUS,
    DRUCKENDOKUMENTSTATUS,
    GEBUEHRTYP,
    GEBUEHRBEREICH,
    GEBUEHRUNTERBEREICH,
    ZPS_PST_AUSW_ABH,
    ZPS_PST_AUSW_ABH_BL,
    ZPS_PST_AUSW_ABH_APL,
    ZPS_EV_AUSW_ABH,
    ZPS_EV_AUSW_ABH_BL,
    ZPS_EV_AUSW_ABH_APL;

    /**
     * fromValue and value are exact inverses, since both go through the constant name.
     */
    public String value() {
        return name();
    }

    /**
     * Uses valueOf, so the match is exact and case-sensitive: "BUNDESLAND" yields BUNDESLAND,
     * "bundesland" throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static DomainDataValueType fromValue(String v) {
        return valueOf(v);
    }

}
