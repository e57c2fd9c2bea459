package com.lanbelor.translog.soap.contents;

import org.w3c.dom.Document;

import com.lanbelor.translog.log.obj.STLContent;

/** An XML document as text, serialized when it is logged. */
public class STLXmlDocContent extends STLContent<String> {

	public STLXmlDocContent(Document doc, String description) {
		super(STLXmlElemContent.xml(doc), description);
	}

	@Override
	public String asText() { return content(); }
}
