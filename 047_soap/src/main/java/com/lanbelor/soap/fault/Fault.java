package com.lanbelor.soap.fault;

import com.lanbelor.xml.creation.XmlCreator;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP 1.2 fault. Built with {@link #Fault()} and the add methods, {@link #getDocument()} gives a
 * document whose root is the fault:Fault element (prefixes "fault" for the envelope namespace and
 * "addressing" for WS-Addressing are declared on it, for QName values such as "fault:Sender").
 * {@link #Fault(Document)} reads the first fault of a document, e.g. a received envelope.
 */
public class Fault {

    public static final String NS = "http://www.w3.org/2003/05/soap-envelope";
    public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    private final Element fault;

    public Fault() throws ParserConfigurationException {
        fault = XmlCreator.createDocumentWithNS("fault:Fault", NS).getDocumentElement();
        fault.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:fault", NS);
        fault.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:addressing", WSA_NS);
    }

    public Fault(Document doc) {
        fault = (Element) doc.getElementsByTagNameNS(NS, "Fault").item(0);
    }

    public Document getDocument() {
        return fault.getOwnerDocument();
    }

    public void addCode(FaultCode code) {
        Element c = element(fault, "Code");
        element(c, "Value").setTextContent(code.getValue());
        if (code.getSubcode() != null)
            element(element(c, "Subcode"), "Value").setTextContent(code.getSubcode().getValue());
    }

    public void addReason(FaultReason reason) {
        Element text = element(element(fault, "Reason"), "Text");
        text.setAttributeNS(XML_NS, "xml:lang", reason.getLang());
        text.setTextContent(reason.getValue());
    }

    /** The WS-Addressing ProblemAction, written into the fault's Detail. */
    public void addProblemAction(FaultProblemAction action) {
        Element detail = first(fault, NS, "Detail");
        if (detail == null)
            detail = element(fault, "Detail");
        Element problem = (Element) detail.appendChild(fault.getOwnerDocument().createElementNS(WSA_NS, "addressing:ProblemAction"));
        problem.appendChild(fault.getOwnerDocument().createElementNS(WSA_NS, "addressing:Action"))
               .setTextContent(action.getAction());
    }

    public FaultCode getCode() {
        Element value = first(first(fault, NS, "Code"), NS, "Value");
        return value == null ? null : new FaultCode(value.getTextContent().trim());
    }

    public FaultReason getReason() {
        Element text = first(first(fault, NS, "Reason"), NS, "Text");
        return text == null ? null : new FaultReason(text.getAttributeNS(XML_NS, "lang"),
                                                     text.getTextContent());
    }

    public FaultDetail getDetail() {
        Element detail = first(fault, NS, "Detail");
        return detail == null ? null : new FaultDetail(detail);
    }

    /** A new fault:name child of parent. */
    private static Element element(Element parent, String name) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(NS, "fault:" + name));
    }

    /** The first child element {ns}name of parent, or null (also for a null parent or fault). */
    private static Element first(Element parent, String ns, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName()))
                return (Element) n;
        return null;
    }
}
