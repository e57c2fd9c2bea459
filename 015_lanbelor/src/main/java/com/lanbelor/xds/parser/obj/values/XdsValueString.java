package com.lanbelor.xds.parser.obj.values;

import org.w3c.dom.Node;

/**
 * A single string value. Its XML reference is the text or attribute node it was read from, or the
 * element whose attribute holds it; setValue writes through to a text or attribute node.
 */
public class XdsValueString extends XdsValue<String> {

	private static final long serialVersionUID = 1L;

	public XdsValueString(String value) {
		super(value, null);
	}

	public XdsValueString(String value, Object xmlRef) {
		super(value, xmlRef);
	}

	public void setValue(String value) {
		this.value = value;
		if (getXmlRef() instanceof Node && ((Node) getXmlRef()).getNodeType() != Node.ELEMENT_NODE) {
			((Node) getXmlRef()).setNodeValue(value);
		}
	}

	@Override
	public int getValueType() {
		return TYPE_STRING;
	}

}
