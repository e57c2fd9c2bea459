package com.lanbelor.soap.io;

import java.util.Arrays;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * An endpoint whose messages carry security tokens (e.g. SAML assertions): the elements are copied
 * into a WS-Security header of the message. Null elements are skipped.
 */
public class SoapSecurityEndpoint extends SoapEndpoint {

    private final Element[] securityHeaders;

    public SoapSecurityEndpoint(String url, String protocol, Element securityHeader) {
        this(url, protocol, new Element[] { securityHeader });
    }

    public SoapSecurityEndpoint(String url, String protocol, Element[] securityHeaders) {
        super(url, protocol);
        this.securityHeaders = securityHeaders == null ? new Element[0]
                : Arrays.stream(securityHeaders).filter(Objects::nonNull).toArray(Element[]::new);
    }

    public Element[] securityHeaders() {
        return securityHeaders;
    }
}
