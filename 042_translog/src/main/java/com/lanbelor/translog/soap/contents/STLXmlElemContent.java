package com.lanbelor.translog.soap.contents;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.xml.writer.XmlSerializer;

/** An XML element (also a SOAP body) as text, serialized when it is logged. */
public class STLXmlElemContent extends STLContent<String> {

	public STLXmlElemContent(Element elem, String description) {
		super(xml(elem), description);
	}

	/** The node's XML; a note instead when it cannot be serialized. */
	static String xml(Node node) {
		if (node == null)
			return null;
		try {
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			new XmlSerializer().serialize(node, out);
			return out.toString(StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			return "unable to serialize " + node.getNodeName() + ": " + e;
		}
	}

	@Override
	public String asText() { return content(); }
}
