package com.lanbelor.soap.parameter;

import com.lanbelor.soap.io.SoapEndpoint;

/**
 * The WS-Addressing values of a message to create. The endpoint gives To and the protocol. A given
 * message ID is the ID of the exchange: it is written as MessageID and, unless relatesTo is set, as
 * RelatesTo too, so a response built with the request's ID relates to that request. Without one a
 * fresh ID is written and no RelatesTo. replyTo and faultTo are addresses, written when set.
 */
public class SoapParameter {

    private final SoapEndpoint endpoint;
    private final String action;
    private final String replyTo;
    private final String messageID;
    private final String relatesTo;
    private final String faultTo;

    public SoapParameter(SoapEndpoint endpoint, String action, String replyTo, String messageID, String relatesTo) {
        this(endpoint, action, replyTo, messageID, relatesTo, null);
    }

    public SoapParameter(SoapEndpoint endpoint, String action, String replyTo, String messageID, String relatesTo,
                         String faultTo) {
        this.endpoint = endpoint;
        this.action = action;
        this.replyTo = replyTo;
        this.messageID = messageID;
        this.relatesTo = relatesTo;
        this.faultTo = faultTo;
    }

    public SoapEndpoint endpoint() {
        return endpoint;
    }

    public String action() {
        return action;
    }

    public String replyTo() {
        return replyTo;
    }

    public String messageID() {
        return messageID;
    }

    public String relatesTo() {
        return relatesTo != null ? relatesTo : messageID;
    }

    public String faultTo() {
        return faultTo;
    }
}
