package com.lanbelor.xml.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Elements as bytes or text, for responses, files and logs.
 */
public class XmlDumpUtil {

	/** UTF-8 XML through XmlSerializer. */
	public static byte[] elemToByteA(Element elem) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlSerializer().serialize(elem, out);
		return out.toByteArray();
	}

	/** UTF-8 XML with declaration through an identity transformation, not indented (a signature stays valid). */
	public static byte[] elemToByteATransformer(Element elem) throws TransformerException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer(true).transform(new DOMSource(elem), new StreamResult(out));
		return out.toByteArray();
	}

	/** The element as text without XML declaration. */
	public static String elemToString(Element elem) throws TransformerException {
		StringWriter w = new StringWriter();
		transformer(false).transform(new DOMSource(elem), new StreamResult(w));
		return w.toString();
	}

	private static Transformer transformer(boolean declaration) throws TransformerException {
		Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
		return t;
	}
}
