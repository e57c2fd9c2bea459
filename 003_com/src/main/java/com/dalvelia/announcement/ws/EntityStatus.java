/*
 * The constant names double as the XML tokens, so conversion needs no stored text.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "EntityStatus")
@XmlEnum
public enum EntityStatus {

    S,
    R,
    U,
    M,
    G;

    public String value() {
        return name();
    }

    /**
     * Null throws NullPointerException; an unknown token throws IllegalArgumentException.
     */
    public static EntityStatus fromValue(String v) {
        return valueOf(v);
    }

}
