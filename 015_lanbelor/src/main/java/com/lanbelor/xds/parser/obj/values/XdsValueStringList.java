/*
 * Holds a slot's values with the DOM nodes they were read from, so that replacing the list
 * rewrites the document. setValue finds the ValueList through the first stored node, removes the
 * Value element of each old node, appends one new Value per string, and keeps the new text nodes
 * as the reference for the next change.
 */
package com.lanbelor.xds.parser.obj.values;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A multi-valued slot. Its XML reference is the list of the text nodes of the slot's Value
 * elements; setValue replaces the Value elements of that ValueList.
 */
public class XdsValueStringList extends XdsValue<List<String>> {

	private static final long serialVersionUID = 1L;

	public XdsValueStringList(List<String> value, List<Node> xmlRef) {
		super(value, xmlRef);
	}

	@SuppressWarnings("unchecked")
	public void setValue(List<String> values) {
		List<Node> refs = (List<Node>) getXmlRef();
		// With no stored nodes, only the Java list is replaced and the XML is left as it is.
		if (refs != null && !refs.isEmpty()) {
			Element valueList = (Element) refs.get(0).getParentNode().getParentNode();
			for (Node n : refs) {
				n.getParentNode().getParentNode().removeChild(n.getParentNode());
			}
			List<Node> newRefs = new ArrayList<>();
			for (String v : values) {
				Element e = valueList.getOwnerDocument().createElementNS(valueList.getNamespaceURI(), valueList.getPrefix() == null ? "Value" : valueList.getPrefix() + ":Value");
				newRefs.add(e.appendChild(valueList.getOwnerDocument().createTextNode(v)));
				valueList.appendChild(e);
			}
			setXmlRef(newRefs);
		}
		this.value = new ArrayList<>(values);
	}

	@Override
	public int getValueType() {
		return TYPE_STRING_LIST;
	}

	@Override
	public Object toExternalObject() {
		return value == null ? null : new ArrayList<>(value);
	}
}
