package com.lanbelor.xml.parser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base of parsers of one request element; A names its attributes (their toString is the
 * attribute name).
 */
public class XmlParser<A> {

	protected final Element root;

	public XmlParser(Element root) {
		this.root = root;
	}

	/** The attribute of the root element; "" when absent. */
	protected String getValue(A attribute) {
		return root.getAttribute(attribute.toString());
	}

	/** The descendants of the root element named name (its toString) in namespace ns. */
	protected NodeList getElementsByTagName(String ns, Object name) {
		return root.getElementsByTagNameNS(ns, name.toString());
	}

	/** The first of getElementsByTagName; null when there is none. */
	protected Element getElementByTagName(String ns, Object name) {
		return (Element) getElementsByTagName(ns, name).item(0);
	}
}
