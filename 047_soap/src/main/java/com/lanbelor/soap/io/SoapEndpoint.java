package com.lanbelor.soap.io;

/**
 * Where a SOAP message goes: the address (written as WS-Addressing To) and the SAAJ protocol the
 * message is built with ("SOAP 1.1 Protocol" or "SOAP 1.2 Protocol").
 */
public class SoapEndpoint {

    private final String url;
    private final String protocol;

    public SoapEndpoint(String url, String protocol) {
        this.url = url;
        this.protocol = protocol;
    }

    public String url() {
        return url;
    }

    public String protocol() {
        return protocol;
    }
}
