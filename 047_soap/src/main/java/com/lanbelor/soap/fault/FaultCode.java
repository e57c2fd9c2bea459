package com.lanbelor.soap.fault;

/** The Code of a {@link Fault}: a QName value such as "fault:Sender", with an optional subcode. */
public class FaultCode {

    private final String value;
    private FaultSubcode subcode;

    public FaultCode(String value) {
        this.value = value;
    }

    public void addSubcode(FaultSubcode subcode) {
        this.subcode = subcode;
    }

    public String getValue() {
        return value;
    }

    public FaultSubcode getSubcode() {
        return subcode;
    }
}
