package com.lanbelor.translog.soap;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;

import jakarta.xml.soap.SOAPConstants;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPMessage;

/**
 * Reading SOAP messages: the element in the body, elements by name, the WS-Addressing headers
 * (Action, MessageID, RelatesTo; matched by local name in any addressing namespace). A missing
 * mandatory item is an SException.
 */
public final class STLSoapUtil {

	private STLSoapUtil() {
	}

	/** The (first) element in the body of the message; null when the body is empty. */
	public static Element getBodyRootElem(SOAPMessage soap) throws SException, SOAPException {
		if (soap == null)
			throw new SException(SExceptionInfoSoap.SOAPMessageIsNull, "no message to read the body of");
		return child(soap.getSOAPBody(), null);
	}

	public static Element getSingleBodyRootElem(SOAPMessage soap, boolean mandatory) throws SException, SOAPException {
		if (soap == null)
			throw new SException(SExceptionInfoSoap.SOAPMessageIsNull, "no message to read the body of");
		return bodyElem(soap.getSOAPBody(), mandatory);
	}

	/**
	 * The element in a SOAP body, from a SOAP Envelope (e.g. a message parsed again), its Body, or the
	 * element in the body itself (returned as it is). Declares what its callers handle.
	 */
	public static Element getSingleBodyRootElem(Element elem, boolean mandatory) throws SException, SOAPException, ParserConfigurationException {
		if (elem != null && isSoap(elem, "Envelope")) {
			elem=child(elem, "Body");
			if (elem == null)
				throw new SOAPException("SOAP Envelope without a Body");
		}
		else if (elem != null && !isSoap(elem, "Body"))
			return elem;
		return bodyElem(elem, mandatory);
	}

	private static Element bodyElem(Element body, boolean mandatory) throws SException {
		Element e=body == null ? null : child(body, null);
		if (e == null && mandatory)
			throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromBody, "the SOAP body holds no element");
		return e;
	}

	private static boolean isSoap(Element e, String localName) {
		return localName.equals(e.getLocalName())
				&& (SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(e.getNamespaceURI()) || SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(e.getNamespaceURI()));
	}

	/** The first child element with that local name (any name when null). */
	private static Element child(Node parent, String localName) {
		for (Node n=parent.getFirstChild(); n != null; n=n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	/**
	 * The first element {ns}localName (ns null: any namespace) below parent, as a child or, with
	 * deep, at any depth (document order); null when there is none and it is not mandatory.
	 */
	public static Element getSingleElem(String ns, String localName, Element parent, boolean deep, boolean mandatory) throws SException, IOException {
		Element found=null;
		if (deep) {
			NodeList l=parent.getElementsByTagNameNS(ns == null ? "*" : ns, localName);
			found=l.getLength() > 0 ? (Element) l.item(0) : null;
		}
		else
			for (Node n=parent.getFirstChild(); n != null && found == null; n=n.getNextSibling())
				if (n instanceof Element && localName.equals(n.getLocalName()) && (ns == null || ns.equals(n.getNamespaceURI())))
					found=(Element) n;
		if (found == null && mandatory)
			throw new SException(SExceptionInfoSoap.ElementIsNull, "no element {" + ns + "}" + localName + " in " + parent.getNodeName());
		return found;
	}

	/** The first child element whose local name matches the regular expression; null when none. */
	public static Element getFistChildElem(Element parent, String regex) {
		Pattern p=Pattern.compile(regex);
		for (Node n=parent == null ? null : parent.getFirstChild(); n != null; n=n.getNextSibling())
			if (n instanceof Element && p.matcher(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()).matches())
				return (Element) n;
		return null;
	}

	public static String getSOAPHeaderAction(SOAPHeader header, boolean mandatory) throws SException, IOException {
		return addressing(header, "Action", mandatory);
	}

	public static String getSOAPHeaderMsgID(SOAPHeader header, boolean mandatory) throws SException, IOException {
		return addressing(header, "MessageID", mandatory);
	}

	public static String getSOAPHeaderRelatesTo(SOAPHeader header, boolean mandatory) throws SException, IOException {
		return addressing(header, "RelatesTo", mandatory);
	}

	private static String addressing(SOAPHeader header, String name, boolean mandatory) throws SException {
		Element e=null;
		for (Node n=header == null ? null : header.getFirstChild(); n != null && e == null; n=n.getNextSibling())
			if (n instanceof Element && name.equals(n.getLocalName()) && String.valueOf(n.getNamespaceURI()).contains("addressing"))
				e=(Element) n;
		String v=e == null ? null : e.getTextContent().trim();
		if ((v == null || v.isEmpty()) && mandatory)
			throw new SException(name.equals("MessageID") ? SExceptionInfoSoap.NOSoapMessageIDAddressingHeader : SExceptionInfoSoap.ElementIsNull,
					"no WS-Addressing " + name + " in the SOAP header");
		return v == null || v.isEmpty() ? null : v;
	}
}
