package com.lanbelor.soap.fault;

/** The Subcode of a {@link FaultCode}: a QName value such as "addressing:ActionNotSupported". */
public class FaultSubcode {

    private final String value;

    public FaultSubcode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
