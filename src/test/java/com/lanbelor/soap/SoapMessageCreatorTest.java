/*
 * Builds SOAP 1.2 messages with SoapMessageCreator and passes each through wire, which serializes
 * and reparses it as a peer would receive it. The tests check the WS-Addressing and WS-Security
 * headers with and without a given message id. A Fault document must survive the round trip with
 * its subcode namespace and problem action. MTOM output must keep one attachment as a MIME part
 * referenced by xop:Include while the other is inlined as base64.
 */
package com.lanbelor.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.fault.FaultCode;
import com.lanbelor.soap.fault.FaultProblemAction;
import com.lanbelor.soap.fault.FaultReason;
import com.lanbelor.soap.fault.FaultSubcode;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xml.creation.XmlCreator;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Messages are written and read back as a peer receives them. */
class SoapMessageCreatorTest {

    /**
     * Namespace of the retrieve response elements and of the Document elements that hold the
     * attachments.
     */
    private static final String XDS = "urn:ihe:iti:xds-b:2007";

    /**
     * Writes the message and parses it again with the sender's MIME headers, which carry the
     * content type and any multipart boundary. The checks therefore see what a peer receives
     * rather than the in-memory tree.
     */
    private static SOAPMessage wire(SOAPMessage soap) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        soap.writeTo(out);
        return MessageFactory.newInstance("SOAP 1.2 Protocol")
            .createMessage(soap.getMimeHeaders(), new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Text of the first header element with this namespace and local name, or null if there is
     * none, so a test can assert that a header is absent.
     */
    private static String header(SOAPMessage soap, String ns, String name) throws Exception {
        NodeList l = soap.getSOAPHeader().getElementsByTagNameNS(ns, name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    @Test
    void addressingAndSecurityHeaders() throws Exception {
        // A SAML assertion element for the security endpoint; the null beside it in the array adds
        // nothing, since exactly one Assertion is found below.
        Element assertion = XmlCreator.createDocumentWithNS("saml2:Assertion", "urn:oasis:names:tc:SAML:2.0:assertion").getDocumentElement();
        // The endpoint URL becomes wsa:To and the action becomes wsa:Action. The given message id
        // uuid:A1 is written both as MessageID and as RelatesTo.
        SoapParameter rq = new SoapParameter(new SoapSecurityEndpoint("http://localhost:8080/wse", "SOAP 1.2 Protocol",
                                                                      new Element[] { assertion, null }),
                                             "urn:ihe:iti:2007:RegistryStoredQuery", null, "uuid:A1", null);
        SOAPMessage soap = wire(new SoapMessageCreator().createSoap(rq, XmlCreator.createDocumentWithNS("x:Query", "urn:x")));
        String wsa = SoapMessageCreator.WSA_NS;
        assertEquals("http://localhost:8080/wse", header(soap, wsa, "To"));
        assertEquals("urn:ihe:iti:2007:RegistryStoredQuery", header(soap, wsa, "Action"));
        assertEquals("uuid:A1", header(soap, wsa, "MessageID"));
        assertEquals("uuid:A1", header(soap, wsa, "RelatesTo"));
        Element security = (Element) soap.getSOAPHeader().getElementsByTagNameNS(SoapMessageCreator.WSSE_NS, "Security").item(0);
        // Security must be a direct child of the Header, not nested inside another header block.
        assertEquals(soap.getSOAPHeader(), security.getParentNode());
        assertEquals(1, security.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").getLength());
        // The root of the body document becomes the first child of the SOAP Body.
        assertEquals("Query", soap.getSOAPBody().getFirstChild().getLocalName());

        // without a message ID: a fresh one, no RelatesTo
        soap = wire(new SoapMessageCreator().createSoap(new SoapParameter(new SoapEndpoint("http://localhost/", "SOAP 1.2 Protocol"),
                                                                          "urn:a", null, null, null, null), XmlCreator.createDocumentWithNS("x:Q", "urn:x")));
        // A generated id gets the urn:uuid: prefix, while a given one such as uuid:A1 is written
        // unchanged.
        assertTrue(header(soap, wsa, "MessageID").startsWith("urn:uuid:"));
        assertNull(header(soap, wsa, "RelatesTo"));
    }

    @Test
    void faultRoundTrip() throws Exception {
        Fault fault = new Fault();
        // Codes are prefixed names; the prefix of the subcode must be declared in the written
        // fault for a reader to resolve it.
        FaultCode code = new FaultCode("fault:Sender");
        code.addSubcode(new FaultSubcode("addressing:ActionNotSupported"));
        fault.addCode(code);
        fault.addReason(new FaultReason("en-US", "The [urn:bad] cannot be processed at the receiver"));
        fault.addProblemAction(new FaultProblemAction("urn:bad"));
        // The cast passes null as a single Element rather than as an array; the action is the
        // WS-Addressing fault action.
        SoapParameter p = new SoapParameter(new SoapSecurityEndpoint("localhost", "SOAP 1.2 Protocol", (Element) null),
                                            "http://www.w3.org/2005/08/addressing/fault", null, null, null, null);
        SOAPMessage soap = wire(new SoapMessageCreator().createSoap(p, fault.getDocument()));

        assertTrue(soap.getSOAPBody().hasFault());
        // The Fault is rebuilt from the document that owns the parsed Body, so code, reason and
        // detail are read back from the wire form.
        Fault read = new Fault(soap.getSOAPBody().getOwnerDocument());
        assertEquals("fault:Sender", read.getCode().getValue());
        assertEquals("The [urn:bad] cannot be processed at the receiver", read.getReason().getValue());
        assertEquals("en-US", read.getReason().getLang());
        Element subcode = (Element) soap.getSOAPBody().getFault().getElementsByTagNameNS(Fault.NS, "Subcode").item(0);
        assertEquals("addressing:ActionNotSupported", subcode.getTextContent());
        // Resolving the prefix at the Subcode element shows the written fault declares addressing
        // as the WS-Addressing namespace.
        assertEquals(Fault.WSA_NS, subcode.lookupNamespaceURI("addressing"));
        // The problem action is written into the fault Detail as a wsa:Action inside a
        // ProblemAction element.
        Element action = (Element) read.getDetail().getElement().getElementsByTagNameNS(Fault.WSA_NS, "Action").item(0);
        assertEquals("ProblemAction", action.getParentNode().getLocalName());
        assertEquals("urn:bad", action.getTextContent());
    }

    @Test
    void mtomAttachmentsReferencedFromTheirElements() throws Exception {
        Document body = XmlCreator.createDocumentWithNS("xds:RetrieveDocumentSetResponse", XDS);
        // Two empty DocumentResponse elements, one for each attachment.
        for (int i = 0; i < 2; i++)
            body.getDocumentElement().appendChild(body.createElementNS(XDS, "xds:DocumentResponse"));
        // Content ids 1.2.3 and 1.2.4 and the element XDS Document reappear in the checks. Only
        // the first attachment stays a MIME part; the second is inlined.
        SoapAttachment[] attachments = {
            new SoapAttachment(new DataHandler("first", "text/plain"), "text/plain", "1.2.3", XDS, "Document", false, "DocumentResponse"),
            new SoapAttachment(new DataHandler("second", "text/plain"), "text/plain", "1.2.4", XDS, "Document", true, "DocumentResponse", XDS) };
        SoapParameter p = new SoapParameter(new SoapEndpoint("noTo", "SOAP 1.2 Protocol"), "urn:rsp", null, "uuid:B", null, null);
        SOAPMessage soap = wire(new SoapMessageCreator().createSoapAttachment(p, body, attachments));

        // The xop+xml type in the content type shows the message went out as MTOM multipart.
        assertTrue(soap.getMimeHeaders().getHeader("Content-Type")[0].contains("application/xop+xml"));
        NodeList docs = soap.getSOAPBody().getElementsByTagNameNS(XDS, "Document");
        assertEquals(2, docs.getLength());
        Element include = (Element) ((Element) docs.item(0)).getElementsByTagNameNS(SoapMessageCreator.XOP_NS, "Include").item(0);
        // The href is cid: plus the content id, and the part's Content-ID is the same id in angle
        // brackets, which is how a reader joins them.
        assertEquals("cid:1.2.3", include.getAttribute("href"));
        assertEquals("c2Vjb25k", docs.item(1).getTextContent()); // base64 of "second"
        // Only the first attachment is a MIME part; the second exists only as base64 inside its
        // element.
        assertEquals(1, soap.countAttachments());
        AttachmentPart part = soap.getAttachments().next();
        assertEquals("<1.2.3>", part.getContentId());
        // The content of a text/plain part is read back as a String.
        assertEquals("first", part.getContent());
    }
}
