/*
 * Builds a list value from all the texts and nodes the reader found, in order.
 */
package com.lanbelor.xds.parser.tags;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** A multi-valued item (e.g. sourcePatientInfo, referenceIdList). */
public class XdsTagStringList extends XdsTagBase<XdsValueStringList> {

	public XdsTagStringList(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}

	@Override
	protected XdsValueStringList toValue(List<Node> nodes, List<String> texts) {
		// The nodes become the value's reference, which XdsValueStringList.setValue uses to
		// rewrite the Value elements.
		return new XdsValueStringList(new ArrayList<>(texts), new ArrayList<>(nodes));
	}

	@SuppressWarnings("unchecked")
	@Override
	public XdsValueStringList fromExternalObject(Object external) {
		// Anything but a List gives an empty list; with a null reference, setValue then changes
		// only the Java list.
		return new XdsValueStringList(external instanceof List ? new ArrayList<>((List<String>) external) : new ArrayList<>(), null);
	}
}
