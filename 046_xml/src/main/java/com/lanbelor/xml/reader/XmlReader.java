package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML into a namespace aware DOM.
 */
public class XmlReader {

	private final DocumentBuilder builder;

	public XmlReader() throws ParserConfigurationException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		f.setXIncludeAware(false);
		builder = f.newDocumentBuilder();
	}

	public Document read(byte[] xml) throws IOException, SAXException {
		return read(new ByteArrayInputStream(xml));
	}

	/** xml is the document itself, not a file name. */
	public Document read(String xml) throws IOException, SAXException {
		return builder.parse(new InputSource(new StringReader(xml)));
	}

	public Document read(File f) throws IOException, SAXException {
		return builder.parse(f);
	}

	public Document read(InputStream in) throws IOException, SAXException {
		return builder.parse(in);
	}

	/** A new document holding a deep copy of elem as its root. */
	public Document read(Element elem) {
		Document d = builder.newDocument();
		d.appendChild(d.importNode(elem, true));
		return d;
	}
}
