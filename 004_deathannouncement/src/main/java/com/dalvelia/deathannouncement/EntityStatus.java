/*
 * Five one-letter codes written by constant name; fromValue uses valueOf and throws
 * IllegalArgumentException for unknown text.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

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

    public static EntityStatus fromValue(String v) {
        return valueOf(v);
    }

}
