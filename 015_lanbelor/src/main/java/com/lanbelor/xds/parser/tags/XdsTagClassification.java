/*
 * Turns the first node a reader found into one classification value; the static classification
 * helper is shared with XdsTagClassificationList.
 */
package com.lanbelor.xds.parser.tags;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** A single classification (classCode, typeCode, formatCode, ...). */
public class XdsTagClassification extends XdsTagBase<XdsValueClassification> {

	public XdsTagClassification(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}

	@Override
	protected XdsValueClassification toValue(List<Node> nodes, List<String> texts) {
		return classification(nodes.get(0), texts.get(0));
	}

	/** A rim:Classification, or a query parameter code written "code^^scheme". */
	static XdsValueClassification classification(Node n, String text) {
		// A rim:Classification element is read as a whole; other nodes, such as a query
		// parameter's text node, are parsed from their text.
		if (n instanceof Element) {
			return XdsValueClassification.of((Element) n);
		}
		// The split happens at the first ^^ only: "A^^S" gives code A with scheme list [S], and
		// "A" gives code A with an empty scheme list.
		String[] parts = text.split("\\^\\^", 2);
		List<String> schemes = new ArrayList<>();
		if (parts.length > 1) {
			schemes.add(parts[1]);
		}
		return new XdsValueClassification(parts[0], null, schemes);
	}

	@Override
	public XdsValueClassification fromExternalObject(Object external) {
		return (XdsValueClassification) external;
	}
}
