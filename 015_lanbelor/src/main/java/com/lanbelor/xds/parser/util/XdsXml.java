package com.lanbelor.xds.parser.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Namespaces of the XDS.b messages (ebRIM 3.0 and the IHE wrappers) and the DOM steps the parsers
 * and objects share: child elements, slots and their values.
 */
public final class XdsXml {

	public static final String NS_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	public static final String NS_RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	public static final String NS_LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	public static final String NS_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	public static final String NS_XDSB = "urn:ihe:iti:xds-b:2007";
	public static final String NS_RAD69 = "urn:ihe:rad:xdsi-b:2009";
	public static final String NS_RMD = "urn:ihe:iti:rmd:2017";

	public static final String STATUS_SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	public static final String STATUS_FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	public static final String STATUS_PARTIAL_SUCCESS = "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";

	private XdsXml() {
	}

	/** The direct child elements of parent in namespace ns with local name name (null = any). */
	public static List<Element> children(Element parent, String ns, String name) {
		List<Element> l = new ArrayList<>();
		if (parent == null) {
			return l;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (ns == null || ns.equals(n.getNamespaceURI()))
					&& (name == null || name.equals(n.getLocalName()))) {
				l.add((Element) n);
			}
		}
		return l;
	}

	public static Element child(Element parent, String ns, String name) {
		List<Element> l = children(parent, ns, name);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Trimmed text of the first such child, or null. */
	public static String childText(Element parent, String ns, String name) {
		Element e = child(parent, ns, name);
		return e == null ? null : e.getTextContent().trim();
	}

	/** The direct rim:Slot child named name, or null. */
	public static Element slot(Element obj, String name) {
		for (Element s : children(obj, NS_RIM, "Slot")) {
			if (name.equals(s.getAttribute("name"))) {
				return s;
			}
		}
		return null;
	}

	/** The nodes holding the values of a slot: the text node of each Value (the Value element when empty). */
	public static List<Node> slotValueNodes(Element slot) {
		List<Node> l = new ArrayList<>();
		for (Element v : children(child(slot, NS_RIM, "ValueList"), NS_RIM, "Value")) {
			l.add(v.getFirstChild() != null ? v.getFirstChild() : v);
		}
		return l;
	}

	public static List<String> slotValues(Element slot) {
		List<String> l = new ArrayList<>();
		for (Node n : slotValueNodes(slot)) {
			l.add(n.getTextContent());
		}
		return l;
	}

	/** A new element in parent's document, with the prefix parent uses for that namespace. */
	public static Element create(Element parent, String ns, String name) {
		String prefix = parent.lookupPrefix(ns);
		return parent.getOwnerDocument().createElementNS(ns, prefix == null ? name : prefix + ":" + name);
	}

	/** A rim:Slot with one Value per entry. */
	public static Element createSlot(Element parent, String name, List<String> values) {
		Element slot = create(parent, NS_RIM, "Slot");
		slot.setAttribute("name", name);
		Element list = create(parent, NS_RIM, "ValueList");
		slot.appendChild(list);
		for (String v : values) {
			Element value = create(parent, NS_RIM, "Value");
			value.appendChild(parent.getOwnerDocument().createTextNode(v));
			list.appendChild(value);
		}
		return slot;
	}

	/** Inserts a slot behind the last slot of obj (slots come first in a registry object). */
	public static void insertSlot(Element obj, Element slot) {
		List<Element> slots = children(obj, NS_RIM, "Slot");
		Node before = slots.isEmpty() ? firstElement(obj) : slots.get(slots.size() - 1).getNextSibling();
		obj.insertBefore(slot, before);
	}

	private static Node firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return n;
			}
		}
		return null;
	}

	/** The value of the LocalizedString of a rim:Name (or Description) child, or null. */
	public static String localizedString(Element obj, String name) {
		Element ls = child(child(obj, NS_RIM, name), NS_RIM, "LocalizedString");
		return ls == null ? null : ls.getAttribute("value");
	}
}
