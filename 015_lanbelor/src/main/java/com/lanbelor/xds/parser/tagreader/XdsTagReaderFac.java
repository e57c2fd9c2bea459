package com.lanbelor.xds.parser.tagreader;

import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.xds.parser.util.XdsXml;

/**
 * The readers of the tags: where an attribute, slot, classification, external identifier or
 * stored-query parameter of an ebRIM object is found. The tag id names it (attribute name, slot
 * name, classification or identification scheme, query parameter).
 */
public final class XdsTagReaderFac {

	private static final XdsTagReader ATTRIBUTE = (obj, id, nodes, texts) -> {
		Attr a = obj.getXmlRef() == null ? null : obj.getXmlRef().getAttributeNode(id);
		if (a != null) {
			nodes.add(a);
			texts.add(a.getValue());
		}
	};

	private static final XdsTagReader SLOT = (obj, id, nodes, texts) -> {
		Element slot = obj.slotElement(id);
		if (slot != null) {
			addValues(slot, nodes, texts);
		}
	};

	private static final XdsTagReader CLASSIFICATION = (obj, id, nodes, texts) -> {
		for (Element cl : XdsXml.children(obj.getXmlRef(), XdsXml.NS_RIM, "Classification")) {
			if (id.equals(cl.getAttribute("classificationScheme"))) {
				nodes.add(cl);
				texts.add(cl.getAttribute("nodeRepresentation"));
			}
		}
	};

	/** A slot inside the classifications of the object (e.g. authorInstitution of the authors). */
	private static final XdsTagReader CLASSIFICATION_SLOT = (obj, id, nodes, texts) -> {
		for (Element cl : XdsXml.children(obj.getXmlRef(), XdsXml.NS_RIM, "Classification")) {
			Element slot = XdsXml.slot(cl, id);
			if (slot != null) {
				addValues(slot, nodes, texts);
			}
		}
	};

	private static final XdsTagReader EXTERNAL_IDENTIFIER = (obj, id, nodes, texts) -> {
		for (Element ei : XdsXml.children(obj.getXmlRef(), XdsXml.NS_RIM, "ExternalIdentifier")) {
			if (id.equals(ei.getAttribute("identificationScheme"))) {
				nodes.add(ei.getAttributeNode("value"));
				texts.add(ei.getAttribute("value"));
				return;
			}
		}
	};

	/** The versionName of the rim:VersionInfo child. */
	private static final XdsTagReader VERSION_INFO = (obj, id, nodes, texts) -> {
		Element vi = XdsXml.child(obj.getXmlRef(), XdsXml.NS_RIM, "VersionInfo");
		if (vi != null && vi.getAttributeNode(id) != null) {
			nodes.add(vi.getAttributeNode(id));
			texts.add(vi.getAttribute(id));
		}
	};

	/**
	 * A stored-query parameter: each Value may hold one value ('a', 20200101) or a list ('a','b');
	 * the texts are the single values without quotes and brackets.
	 */
	private static final XdsTagReader QUERY_SLOT = (obj, id, nodes, texts) -> {
		Element slot = obj.slotElement(id);
		if (slot != null) {
			for (Node n : XdsXml.slotValueNodes(slot)) {
				for (String v : splitQueryValue(n.getTextContent())) {
					nodes.add(n);
					texts.add(v);
				}
			}
		}
	};

	private XdsTagReaderFac() {
	}

	private static void addValues(Element slot, List<Node> nodes, List<String> texts) {
		for (Node n : XdsXml.slotValueNodes(slot)) {
			nodes.add(n);
			texts.add(n.getTextContent());
		}
	}

	/** "('a','b')" -> [a, b], "'a'" -> [a], "20200101" -> [20200101]. */
	public static List<String> splitQueryValue(String value) {
		String v = value.trim();
		if (v.startsWith("(") && v.endsWith(")")) {
			v = v.substring(1, v.length() - 1);
		}
		List<String> l = new java.util.ArrayList<>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (char c : v.toCharArray()) {
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				l.add(sb.toString().trim());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		if (sb.toString().trim().length() > 0 || !l.isEmpty()) {
			l.add(sb.toString().trim());
		}
		return l;
	}

	public static XdsTagReader getTagReaderAttribute() {
		return ATTRIBUTE;
	}

	public static XdsTagReader getTagReaderSlot() {
		return SLOT;
	}

	public static XdsTagReader getTagReaderClassification() {
		return CLASSIFICATION;
	}

	public static XdsTagReader getTagReaderClassificationList() {
		return CLASSIFICATION;
	}

	public static XdsTagReader getTagReaderClassificationSlot() {
		return CLASSIFICATION_SLOT;
	}

	public static XdsTagReader getTagReaderExternalIdentifier() {
		return EXTERNAL_IDENTIFIER;
	}

	public static XdsTagReader getTagReaderVersionInfo() {
		return VERSION_INFO;
	}

	public static XdsTagReader getTagReaderQuerySlot() {
		return QUERY_SLOT;
	}
}
