package com.lanbelor.xml.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as XML (Xerces serializer; UTF-8, not indented, by default). Namespace
 * declarations a copied element relies on are added.
 */
@SuppressWarnings("deprecation")
public class XmlSerializer {

	public void serialize(Node node, OutputStream out) throws IOException {
		serialize(node, out, new OutputFormat("xml", "UTF-8", false));
	}

	public void serialize(Node node, OutputStream out, OutputFormat format) throws IOException {
		XMLSerializer s = new XMLSerializer(out, format);
		s.setNamespaces(true);
		if (node instanceof Document)
			s.serialize((Document) node);
		else
			s.serialize((Element) node);
	}

	/** The element's XML, Base64 encoded. */
	public String serialize2B64(Element elem) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serialize(elem, out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
