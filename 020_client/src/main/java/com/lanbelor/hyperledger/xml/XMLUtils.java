/*
 * Serializes a DOM document to a string through a default identity transformer.
 */
package com.lanbelor.hyperledger.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML helpers of the Hyperledger client.
 */
public final class XMLUtils {

	private XMLUtils() {
	}

	/** the document as indented text */
	public static String serialize(Document doc) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// This only asks for indentation; the indent width and the encoding stay at the
		// transformer's defaults, so the output can differ from the parsed input in whitespace.
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}
}
