package com.lanbelor.security.soap.wsse11;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPConstants;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * Turns a SAAJ message into a DOM document of its own, which WSS4J can work on, and a document back
 * into a SAAJ message.
 */
public class SoapToDocument {

	private List<AttachmentPart> attachments = new ArrayList<AttachmentPart>();

	/** a copy of the message's envelope; the message's attachments are kept for {@link #getAttachments()} */
	public Document toDocument(SOAPMessage message) throws SOAPException, ParserConfigurationException, TransformerException {
		attachments = new ArrayList<AttachmentPart>();
		message.getAttachments().forEachRemaining(attachments::add);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(message.getSOAPPart().getEnvelope()), new DOMResult(doc));
		return doc;
	}

	/** a new message (SOAP 1.1 or 1.2, after the namespace of the envelope) holding the document */
	public SOAPMessage toSoap(Document doc) throws SOAPException {
		String protocol = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(doc.getDocumentElement().getNamespaceURI())
				? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL;
		SOAPMessage message = MessageFactory.newInstance(protocol).createMessage();
		message.getSOAPPart().setContent(new DOMSource(doc));
		message.saveChanges();
		return message;
	}

	/** the attachments of the message last given to {@link #toDocument(SOAPMessage)} */
	public List<AttachmentPart> getAttachments() {
		return attachments;
	}
}
