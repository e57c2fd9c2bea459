package com.lanbelor.xml.creation;

import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Creates DOM documents: parsed, or new with a root element.
 */
public class XmlCreator {

	public static Document createDocument(byte[] xml) throws ParserConfigurationException, IOException, SAXException {
		return new XmlReader().read(xml);
	}

	public static Document createDocument(InputStream in) throws ParserConfigurationException, IOException, SAXException {
		return new XmlReader().read(in);
	}

	/** A new document whose root element is named rootName (no namespace). */
	public static Document createDocument(String rootName) throws ParserConfigurationException {
		Document d = newDocument();
		d.appendChild(d.createElement(rootName));
		return d;
	}

	/** A new document whose root element rootName is in namespace ns. */
	public static Document createDocumentWithNS(String rootName, String ns) throws ParserConfigurationException {
		Document d = newDocument();
		d.appendChild(d.createElementNS(ns, rootName));
		return d;
	}

	/** Appends a deep copy of elem to the root element of doc. */
	public static void appendElement(Document doc, Element elem) {
		doc.getDocumentElement().appendChild(doc.importNode(elem, true));
	}

	private static Document newDocument() throws ParserConfigurationException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().newDocument();
	}
}
