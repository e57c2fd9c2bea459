package com.lanbelor.xml.xpath;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath with the given namespace bindings: XPath 1.0 of the JDK by default, XPath 2.0
 * (Saxon) after setUseSaxon(true).
 */
public class XPathResolver {

	private final NamespaceContext namespaces;
	private boolean useSaxon;

	public XPathResolver(NamespaceContext namespaces) {
		this.namespaces = namespaces;
	}

	public void setUseSaxon(boolean useSaxon) {
		this.useSaxon = useSaxon;
	}

	/** The string value of the expression ("" when it selects nothing). */
	public String resolveSingleValue(Node context, String xpath) throws XPathExpressionException {
		return (String) xpath().evaluate(xpath, context, XPathConstants.STRING);
	}

	/**
	 * The selected nodes, as their text (type String) or as nodes (type Node); for type String an
	 * expression of an atomic value (e.g. string(...)) gives that one value.
	 */
	public <T> List<T> resolveValues(Node context, String xpath, Class<T> type) throws XPathExpressionException {
		List<T> values = new ArrayList<>();
		NodeList nodes;
		try {
			nodes = (NodeList) xpath().evaluate(xpath, context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			if (type != String.class)
				throw e;
			values.add(type.cast(resolveSingleValue(context, xpath)));
			return values;
		}
		for (int i = 0; i < nodes.getLength(); i++)
			values.add(type.cast(type == String.class ? nodes.item(i).getTextContent() : nodes.item(i)));
		return values;
	}

	private XPath xpath() {
		XPath x = (useSaxon ? new net.sf.saxon.xpath.XPathFactoryImpl() : XPathFactory.newDefaultInstance()).newXPath();
		x.setNamespaceContext(namespaces);
		return x;
	}
}
