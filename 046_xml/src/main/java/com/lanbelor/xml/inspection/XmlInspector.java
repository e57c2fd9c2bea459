package com.lanbelor.xml.inspection;

import com.lanbelor.xml.inspection.data.CExpression.Step;
import com.lanbelor.xml.inspection.data.CNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Finds elements below a given element by local name, namespace and attribute values.
 */
public class XmlInspector {

	/**
	 * The nodes the path selects when its first step is matched against root and each further
	 * step against the child elements (or, for @name, the attributes) of the nodes found so far.
	 */
	public static ArrayList<Node> compareNodes(Element root, CNode path) {
		List<Step> steps = path.expression().steps();
		ArrayList<Node> found = new ArrayList<>();
		if (matches(root, steps.get(0)) && steps.get(0).position <= 1)
			found.add(root);
		for (Step step : steps.subList(1, steps.size())) {
			ArrayList<Node> next = new ArrayList<>();
			for (Node n : found) {
				if (step.attribute) {
					for (int i = 0; i < n.getAttributes().getLength(); i++)
						if (matches(n.getAttributes().item(i), step))
							next.add(n.getAttributes().item(i));
					continue;
				}
				int pos = 0;
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
					if (c instanceof Element && matches(c, step) && (step.position == 0 || ++pos == step.position))
						next.add(c);
			}
			found = next;
		}
		return found;
	}

	/** The first descendant element of root with this local name in namespace ns; null if none. */
	public static Element getSpecificElementByName(Element root, String localName, String ns) {
		NodeList l = root.getElementsByTagNameNS(ns, localName);
		return l.getLength() == 0 ? null : (Element) l.item(0);
	}

	/** The first descendant element of root with this local name (any namespace) whose attribute has the value. */
	public static Element getSpecificElementByNameAndAttribute(Element root, String localName, String attribute, String value, boolean ignoreCase) {
		return getSpecificElementByNameAndAttribute(root, localName, "*", attribute, value, ignoreCase);
	}

	/** The first descendant element of root with this local name in namespace ns whose attribute has the value. */
	public static Element getSpecificElementByNameAndAttribute(Element root, String localName, String ns, String attribute, String value, boolean ignoreCase) {
		NodeList l = root.getElementsByTagNameNS(ns, localName);
		for (int i = 0; i < l.getLength(); i++) {
			String v = ((Element) l.item(i)).getAttribute(attribute);
			if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value))
				return (Element) l.item(i);
		}
		return null;
	}

	/** Adds to result every descendant element of root with this local name in namespace ns whose attribute starts with prefix. */
	public static void getSpecificElementsByNameAndAttributeStartsWith(ArrayList<Node> result, Element root, String localName, String ns,
			String attribute, String prefix, boolean ignoreCase) {
		NodeList l = root.getElementsByTagNameNS(ns, localName);
		for (int i = 0; i < l.getLength(); i++) {
			String v = ((Element) l.item(i)).getAttribute(attribute);
			if (ignoreCase ? v.regionMatches(true, 0, prefix, 0, prefix.length()) : v.startsWith(prefix))
				result.add(l.item(i));
		}
	}

	private static boolean matches(Node n, Step step) {
		String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		if (!step.name.equals("*") && !step.name.equals(local))
			return false;
		if (step.namespace != null && !step.namespace.equals(n.getNamespaceURI() == null ? "" : n.getNamespaceURI()))
			return false;
		if (step.namespace == null && !step.prefix.isEmpty() && !step.prefix.equals(n.getPrefix()))
			return false;
		if (n instanceof Attr)
			return true;
		for (Map.Entry<String, String> a : step.attributes.entrySet()) {
			Element e = (Element) n;
			if (!e.hasAttribute(a.getKey()) || a.getValue() != null && !a.getValue().equals(e.getAttribute(a.getKey())))
				return false;
		}
		return true;
	}
}
