/*
 * JAXB enum whose XML text is exactly the constant name.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Art.
 * 
 */
@XmlType(name = "Art")
@XmlEnum
public enum Art {

    E,
    A,
    B,
    S;

    public String value() {
        return name();
    }

    /**
     * Unknown names make valueOf throw IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static Art fromValue(String v) {
        return valueOf(v);
    }

}
