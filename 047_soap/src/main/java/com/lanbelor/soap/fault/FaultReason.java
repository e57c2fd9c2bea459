package com.lanbelor.soap.fault;

/** The Reason text of a {@link Fault} in one language (xml:lang). */
public class FaultReason {

    private final String lang;
    private final String value;

    public FaultReason(String lang, String value) {
        this.lang = lang;
        this.value = value;
    }

    public String getLang() {
        return lang;
    }

    public String getValue() {
        return value;
    }
}
