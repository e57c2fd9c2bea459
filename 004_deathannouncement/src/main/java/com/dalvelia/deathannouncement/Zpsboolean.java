/*
 * XML enumeration with two values, Y and N; value and fromValue map by constant name.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "zpsboolean")
@XmlEnum
public enum Zpsboolean {

    Y,
    N;

    public String value() {
        return name();
    }

    public static Zpsboolean fromValue(String v) {
        return valueOf(v);
    }

}
