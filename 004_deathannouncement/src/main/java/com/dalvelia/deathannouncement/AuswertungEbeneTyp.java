/*
 * JAXB enum of three constants, each read from and written to XML under its own name.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuswertungEbeneTyp.
 * 
 */
@XmlType(name = "AuswertungEbeneTyp")
@XmlEnum
public enum AuswertungEbeneTyp {

    BEH,
    BDL,
    APP;

    public String value() {
        return name();
    }

    /**
     * Matching is case-sensitive, so "beh" makes valueOf throw IllegalArgumentException.
     */
    public static AuswertungEbeneTyp fromValue(String v) {
        return valueOf(v);
    }

}
