package com.lanbelor.susi.hl7.v2.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.DefaultXMLParser;

/**
 * Transforms HL7 v2 messages with XSLT on their HL7 XML encoding.
 */
public class HL7Transformer {

	/** The message the stylesheet makes of the message's XML encoding (the result is HL7 XML). */
	public static Message applyStylesheet(Message msg, Document xsl) throws Exception {
		DefaultXMLParser xmlParser = new DefaultXMLParser();
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer(new StreamSource(new StringReader(new XMLOutputter().outputString(xsl))));
		StringWriter out = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xmlParser.encode(msg))), new StreamResult(out));
		return xmlParser.parse(out.toString());
	}
}
