package com.lanbelor.hl7v3.util;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.ws.common.II;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Conversions between the generated types through their XML: a value marshalled and read back as another type of the same
 * shape (e.g. a PDQ response patient as a feed patient), and parts built as XML elements.
 */
public class MarshallingUtils
{
	public static final String NS = "urn:hl7-org:v3";

	/** src marshalled with m and unmarshalled with u as target */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object convert(Object src, Marshaller m, Unmarshaller u, Class<?> target) throws JAXBException
	{
		Object root = src instanceof JAXBElement || src.getClass().isAnnotationPresent(jakarta.xml.bind.annotation.XmlRootElement.class)
				? src : new JAXBElement(new QName(NS, "value"), src.getClass(), src);
		Document doc = newDocument();
		m.marshal(root, doc);
		return u.unmarshal(doc.getDocumentElement(), target).getValue();
	}

	/** the element read as a value of type clazz */
	public static <T> T fromElement(Element e, Class<T> clazz)
	{
		try
		{
			return MarshallerProvider.getPixManagerUnmarshaller().unmarshal(e, clazz).getValue();
		}
		catch(JAXBException ex)
		{
			throw new IllegalStateException("cannot read " + e.getLocalName() + " as " + clazz.getSimpleName(), ex);
		}
	}

	public static Document newDocument()
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().newDocument();
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** a new root element in the HL7 namespace with attributes given as name, value pairs */
	public static Element element(String name, String... attributes)
	{
		Document doc = newDocument();
		Element e = doc.createElementNS(NS, name);
		// declared, so that xsi:type values (e.g. ST) resolve to the HL7 namespace
		e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", NS);
		doc.appendChild(e);
		return attributes(e, attributes);
	}

	public static Element child(Element parent, String name, String... attributes)
	{
		return attributes((Element)parent.appendChild(parent.getOwnerDocument().createElementNS(NS, name)), attributes);
	}

	/** the transmission wrapper's id (a new UUID), creationTime (now), interactionId, processing codes P/T and acceptAckCode */
	public static void header(Element e, String interaction, String acceptAckCode)
	{
		id(e, "id", IdentifierCreator.createIdentifier(UUID.randomUUID().toString(), null));
		child(e, "creationTime", "value", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		child(e, "interactionId", "root", "2.16.840.1.113883.1.6", "extension", interaction);
		child(e, "processingCode", "code", "P");
		child(e, "processingModeCode", "code", "T");
		child(e, "acceptAckCode", "code", acceptAckCode);
	}

	/** an II child (root, extension, assigningAuthorityName, nullFlavor) */
	public static Element id(Element parent, String name, II id)
	{
		Element e = child(parent, name);
		if(id != null)
			attributes(e, "root", id.getRoot(), "extension", id.getExtension(), "assigningAuthorityName", id.getAssigningAuthorityName(),
					"nullFlavor", id.hasNullFlavor() ? String.join(" ", id.getNullFlavor()) : null);
		return e;
	}

	private static Element attributes(Element e, String... attributes)
	{
		for(int i = 0; i + 1 < attributes.length; i += 2)
			if(attributes[i + 1] != null && attributes[i].startsWith("xsi:"))
				e.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", attributes[i], attributes[i + 1]);
			else if(attributes[i + 1] != null)
				e.setAttribute(attributes[i], attributes[i + 1]);
		return e;
	}
}
