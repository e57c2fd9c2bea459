/*
 * Builds one list value with a classification for each node the reader found, in the reader's
 * order; the external form is cast back unchanged.
 */
package com.lanbelor.xds.parser.tags;

import java.util.List;

import org.w3c.dom.Node;

import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** All classifications of one scheme (eventCodeList, confidentialityCode, ...). */
public class XdsTagClassificationList extends XdsTagBase<XdsValueClassificationList> {

	public XdsTagClassificationList(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}

	@Override
	protected XdsValueClassificationList toValue(List<Node> nodes, List<String> texts) {
		XdsValueClassificationList l = new XdsValueClassificationList();
		// nodes and texts are filled in step by the readers, so index i pairs each node with its
		// own text.
		for (int i = 0; i < nodes.size(); i++) {
			l.add(XdsTagClassification.classification(nodes.get(i), texts.get(i)));
		}
		return l;
	}

	@Override
	public XdsValueClassificationList fromExternalObject(Object external) {
		return (XdsValueClassificationList) external;
	}
}
