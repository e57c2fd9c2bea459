package com.lanbelor.soap.parameter;

import jakarta.activation.DataHandler;

/**
 * One attachment of a multipart (MTOM) message. With an element name the creator also writes the
 * element that refers to it into the body: element {ns}elemName, appended to the first
 * {parentNS}parentElemName element that has none yet; it holds an xop:Include of the content ID, or,
 * when inline is set, the content itself in base64 (then no MIME part is sent).
 */
public class SoapAttachment {

    private final DataHandler attachment;
    private final String contentType;
    private final String contentID;
    private final String ns;
    private final String elemName;
    private final boolean inline;
    private final String parentElemName;
    private final String parentNS;

    public SoapAttachment(DataHandler attachment, String contentType, String contentID) {
        this(attachment, contentType, contentID, null, null, false, null, null);
    }

    public SoapAttachment(DataHandler attachment, String contentType, String contentID, String ns, String elemName,
                          boolean inline, String parentElemName) {
        this(attachment, contentType, contentID, ns, elemName, inline, parentElemName, ns);
    }

    public SoapAttachment(DataHandler attachment, String contentType, String contentID, String ns, String elemName,
                          boolean inline, String parentElemName, String parentNS) {
        this.attachment = attachment;
        this.contentType = contentType;
        this.contentID = contentID;
        this.ns = ns;
        this.elemName = elemName;
        this.inline = inline;
        this.parentElemName = parentElemName;
        this.parentNS = parentNS;
    }

    public DataHandler getAttachment() {
        return attachment;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentID() {
        return contentID;
    }

    public String getNS() {
        return ns;
    }

    public String getElemName() {
        return elemName;
    }

    public boolean isInline() {
        return inline;
    }

    public String getParentElemName() {
        return parentElemName;
    }

    public String getParentNS() {
        return parentNS;
    }
}
