/*
 * Builds a single string value from the first text the reader found.
 */
package com.lanbelor.xds.parser.tags;

import java.util.List;

import org.w3c.dom.Node;

import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** A single-valued item (the first value when several are written). */
public class XdsTagString extends XdsTagBase<XdsValueString> {

	public XdsTagString(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}

	@Override
	protected XdsValueString toValue(List<Node> nodes, List<String> texts) {
		// ref turns an attribute into its owner element, which XdsValueString.setValue does not
		// write to; a text node stays writable.
		return new XdsValueString(texts.get(0), ref(nodes.get(0)));
	}

	@Override
	public XdsValueString fromExternalObject(Object external) {
		return new XdsValueString(external == null ? null : external.toString());
	}
}
