/*
 * Builds SAAJ messages in two steps. First, create makes the envelope for the endpoint's protocol
 * and fills in the addressing header, the optional security header and a copy of the body
 * document. Then save hands the message to the optional call-back and calls saveChanges.
 * createSoapAttachment adds its parts between the two steps, so the call-back sees them.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPConstants;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates SAAJ messages: the body holds a copy of the given document's root element, the header the
 * WS-Addressing values of the {@link SoapParameter} (prefix "addressing") and, for a
 * {@link SoapSecurityEndpoint}, a wsse:Security header with copies of its elements. A call-back is
 * handed each message before saveChanges().
 */
public class SoapMessageCreator {

    public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
    public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    public static final String XOP_NS = "http://www.w3.org/2004/08/xop/include";

    /**
     * This may be null; save then skips the call-back.
     */
    private final SoapMsgCreatorCallBack callBack;

    public SoapMessageCreator() {
        this(null);
    }

    public SoapMessageCreator(SoapMsgCreatorCallBack callBack) {
        this.callBack = callBack;
    }

    public SOAPMessage createSoap(SoapParameter param, Document body) throws SOAPException {
        return save(create(param, body));
    }

    /**
     * Creates an MTOM message (root part application/xop+xml) with the attachments as MIME parts, see
     * {@link SoapAttachment} for the body elements written for them.
     */
    public SOAPMessage createSoapAttachment(SoapParameter param, Document body, SoapAttachment[] attachments)
            throws SOAPException, IOException {
        SOAPMessage soap = create(param, body);
        // Picks the start-info type from the endpoint's protocol; any protocol other than SOAP 1.2
        // gets the SOAP 1.1 type.
        boolean soap12 = SOAPConstants.SOAP_1_2_PROTOCOL.equals(param.endpoint().protocol());
        // SAAJ packs a message of this content type as XOP: a multipart, even without attachments
        soap.getMimeHeaders().setHeader("Content-Type", "multipart/related; type=\"application/xop+xml\"; start-info=\""
            + (soap12 ? SOAPConstants.SOAP_1_2_CONTENT_TYPE : SOAPConstants.SOAP_1_1_CONTENT_TYPE) + "\"");
        for (SoapAttachment a : attachments) {
            // Strips one leading < and one trailing >, so "<a1@x>" becomes "a1@x", which is
            // written as href cid:a1@x and as Content-Id <a1@x>.
            String cid = a.getContentID().replaceAll("^<|>$", "");
            if (a.getElemName() != null) {
                Element ref = referenceElement(soap, a);
                // Inline content goes into the element as base64, and continue skips the MIME
                // part.
                if (a.isInline()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    a.getAttachment().writeTo(data);
                    ref.setTextContent(Base64.getEncoder().encodeToString(data.toByteArray()));
                    continue;
                }
                // Otherwise the element refers to the MIME part through an xop:Include child.
                Element include = (Element) ref.appendChild(ref.getOwnerDocument().createElementNS(XOP_NS, "xop:Include"));
                include.setAttribute("href", "cid:" + cid);
            }
            AttachmentPart part = soap.createAttachmentPart(a.getAttachment());
            part.setContentType(a.getContentType());
            part.setContentId("<" + cid + ">");
            soap.addAttachmentPart(part);
        }
        return save(soap);
    }

    /** The element {ns}elemName, appended to the first parent element in the body that has none. */
    private Element referenceElement(SOAPMessage soap, SoapAttachment a) throws SOAPException {
        // Searches all body descendants in document order, nested ones included.
        NodeList parents = soap.getSOAPBody().getElementsByTagNameNS(a.getParentNS(), a.getParentElemName());
        for (int i = 0; i < parents.getLength(); i++) {
            Element parent = (Element) parents.item(i);
            // Descendants count too, so a second attachment with the same element name goes to the
            // second parent.
            if (parent.getElementsByTagNameNS(a.getNS(), a.getElemName()).getLength() == 0)
                return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(a.getNS(), a.getElemName()));
        }
        // Thrown when every parent already has such an element, or when there is no parent.
        throw new SOAPException("no element {" + a.getParentNS() + "}" + a.getParentElemName() + " left for attachment "
            + a.getContentID());
    }

    private SOAPMessage create(SoapParameter param, Document body) throws SOAPException {
        SoapEndpoint endpoint = param.endpoint();
        SOAPMessage soap = MessageFactory.newInstance(endpoint.protocol()).createMessage();
        SOAPHeader header = soap.getSOAPHeader();
        // Declared once on the header so that each addressing child can use the prefix.
        header.addNamespaceDeclaration("addressing", WSA_NS);
        addressing(header, "To", endpoint.url());
        addressing(header, "Action", param.action());
        // Without a given ID, a random urn:uuid ID is written.
        addressing(header, "MessageID",
                   param.messageID() != null ? param.messageID() : "urn:uuid:" + UUID.randomUUID());
        // relatesTo() falls back to the message ID; when both are null, no RelatesTo element is
        // written.
        addressing(header, "RelatesTo", param.relatesTo());
        // The empty value creates ReplyTo without text, and its Address child holds the address.
        if (param.replyTo() != null)
            addressing(addressing(header, "ReplyTo", ""), "Address", param.replyTo());
        if (param.faultTo() != null)
            addressing(addressing(header, "FaultTo", ""), "Address", param.faultTo());
        // Only a security endpoint with at least one element gets a Security header; importNode
        // copies each element deeply into the message's document.
        if (endpoint instanceof SoapSecurityEndpoint && ((SoapSecurityEndpoint) endpoint).securityHeaders().length > 0) {
            SOAPElement security = header.addChildElement("Security", "wsse", WSSE_NS);
            for (Element e : ((SoapSecurityEndpoint) endpoint).securityHeaders())
                security.appendChild(soap.getSOAPPart().importNode(e, true));
        }
        // importNode copies the root, so the caller's document is left unchanged.
        Node root = soap.getSOAPPart().importNode(body.getDocumentElement(), true);
        soap.getSOAPBody().appendChild(root);
        return soap;
    }

    private static SOAPElement addressing(SOAPElement parent, String name, String value) throws SOAPException {
        // A null value adds nothing and returns null; an empty value adds an element without text.
        if (value == null)
            return null;
        SOAPElement e = parent.addChildElement(name, "addressing", WSA_NS);
        if (!value.isEmpty())
            e.addTextNode(value);
        return e;
    }

    private SOAPMessage save(SOAPMessage soap) throws SOAPException {
        // The call-back runs before saveChanges, so its changes are part of the saved message.
        if (callBack != null)
            callBack.beforeSaveChanges(soap);
        soap.saveChanges();
        return soap;
    }
}
