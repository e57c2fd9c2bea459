/*
 * Holds a classification in memory and, when bound to its rim:Classification element, copies each
 * setter's change into the XML. The code goes into nodeRepresentation, the display name into
 * Name/LocalizedString, and the coding schemes into a rebuilt codingScheme slot. Values without an
 * element, such as cache copies, change only in memory.
 */
package com.lanbelor.xds.parser.obj.values;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.util.XdsXml;

/**
 * One classification: the code (nodeRepresentation, also {@link #value()}), its display name and
 * the coding schemes of its codingScheme slot. The XML reference is the rim:Classification
 * element; the setters write through to it.
 */
public class XdsValueClassification extends XdsValue<String> {

	private static final long serialVersionUID = 1L;

	private String display;

	private List<String> schemas;

	public XdsValueClassification(String nodeRepresentation, String display, List<String> schemas) {
		this(nodeRepresentation, display, schemas, null);
	}

	public XdsValueClassification(String nodeRepresentation, String display, List<String> schemas, Element xmlRef) {
		super(nodeRepresentation, xmlRef);
		this.display = display;
		// A null list becomes an empty one, so toString and toExternalObject can join and copy it.
		this.schemas = schemas == null ? new ArrayList<>() : schemas;
	}

	/** The classification of a rim:Classification element. */
	public static XdsValueClassification of(Element cl) {
		// Without a codingScheme slot the schemes are an empty list.
		Element slot = XdsXml.slot(cl, "codingScheme");
		return new XdsValueClassification(cl.getAttribute("nodeRepresentation"), XdsXml.localizedString(cl, "Name"),
				slot == null ? new ArrayList<>() : XdsXml.slotValues(slot), cl);
	}

	public String getNodeRepresentation() {
		return value;
	}

	/** The display name. */
	public String getValue() {
		return display;
	}

	public List<String> getSchemas() {
		return schemas;
	}

	public void setNodeRepresentation(String code) {
		this.value = code;
		if (xml() != null) {
			xml().setAttribute("nodeRepresentation", code);
		}
	}

	public void setValue(String display) {
		this.display = display;
		Element name = xml() == null ? null : XdsXml.child(xml(), XdsXml.NS_RIM, "Name");
		if (xml() != null && name == null) {
			name = XdsXml.create(xml(), XdsXml.NS_RIM, "Name");
			Element slot = XdsXml.slot(xml(), "codingScheme");
			// A new Name goes right after the codingScheme slot, or first when there is no such
			// slot.
			xml().insertBefore(name, slot == null ? xml().getFirstChild() : slot.getNextSibling());
		}
		if (name != null) {
			Element ls = XdsXml.child(name, XdsXml.NS_RIM, "LocalizedString");
			if (ls == null) {
				// An existing Name that lacks a LocalizedString gets one, so the value attribute
				// has an element to live on.
				ls = (Element) name.appendChild(XdsXml.create(xml(), XdsXml.NS_RIM, "LocalizedString"));
			}
			ls.setAttribute("value", display);
		}
	}

	public void setSchemas(List<String> schemas) {
		this.schemas = schemas;
		if (xml() != null) {
			// The previous codingScheme slot is replaced rather than appended to.
			Element old = XdsXml.slot(xml(), "codingScheme");
			if (old != null) {
				xml().removeChild(old);
			}
			XdsXml.insertSlot(xml(), XdsXml.createSlot(xml(), "codingScheme", schemas));
		}
	}

	private Element xml() {
		return (Element) getXmlRef();
	}

	@Override
	public int getValueType() {
		return TYPE_CLASSIFICATION;
	}

	@Override
	public Object toExternalObject() {
		// The copy has no XML reference and its own schemes list, so later changes to this value's
		// list do not reach the cached form.
		return new XdsValueClassification(value, display, new ArrayList<>(schemas));
	}

	@Override
	public String toString() {
		// For example, code A, display B and schemes s1, s2 give A^B^s1,s2.
		return value + "^" + display + "^" + String.join(",", schemas);
	}
}
