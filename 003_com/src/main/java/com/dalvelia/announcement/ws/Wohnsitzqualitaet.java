/*
 * Maps the three schema values H, N and O to Java constants, using each constant's name as its XML
 * text.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Wohnsitzqualitaet.
 *
 */
@XmlType(name = "Wohnsitzqualitaet", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlEnum
public enum Wohnsitzqualitaet {

	 H, N, O;

	    public String value() {
	    	return name();       
	    }

	    /**
	     * Uses valueOf, so only exact constant names match; any other text throws
	     * IllegalArgumentException.
	     */
	    public static Wohnsitzqualitaet fromValue(String value) {
	    	return valueOf(value);
	    }

}
