/*
 * Checked exception carrying a received fault's code and reason, plus a Detail element and
 * response document that are set after construction.
 */
package com.lanbelor.soap.exception;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A received SOAP fault: its code and reason, the Detail element and the whole response document. */
public class SoapFaultException extends Exception {

    private static final long serialVersionUID = 1L;
    private final String code;
    private final String reason;
    private Element detail;
    /**
     * The field is transient, so serializing the exception drops the document; it is null after
     * deserialization.
     */
    private transient Document soapDocument;

    public SoapFaultException(String code, String reason) {
        // The message joins code and reason with a space, e.g. "fault:Sender" and "bad input" give
        // "fault:Sender bad input".
        super(code + " " + reason);
        this.code = code;
        this.reason = reason;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public Element getDetail() {
        return detail;
    }

    public void setDetail(Element detail) {
        this.detail = detail;
    }

    public void setSoapDocument(Document soapDocument) {
        this.soapDocument = soapDocument;
    }
}
