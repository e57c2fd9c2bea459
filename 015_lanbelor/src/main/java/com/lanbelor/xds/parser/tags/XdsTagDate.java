/*
 * Reads a time item as an XdsValueDate parsed from the first text the reader found.
 */
package com.lanbelor.xds.parser.tags;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;

import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** A time (creationTime, serviceStartTime, ...). */
public class XdsTagDate extends XdsTagBase<XdsValueDate> {

	public XdsTagDate(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}

	@Override
	protected XdsValueDate toValue(List<Node> nodes, List<String> texts) throws ParseException {
		// The node itself is kept as the reference, whether attribute or text node, so
		// XdsValueDate.setValue writes a new time straight into it.
		return new XdsValueDate(texts.get(0), nodes.get(0));
	}

	@Override
	public XdsValueDate fromExternalObject(Object external) {
		try {
			// Any non-Date, null included, is parsed from its string form; "null" has no digits,
			// so it ends as an IllegalArgumentException.
			return external instanceof Date ? new XdsValueDate((Date) external) : new XdsValueDate(String.valueOf(external), null);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
