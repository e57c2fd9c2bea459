package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;

import com.lanbelor.xds.parser.XdsParser;

/**
 * The objects of one kind of a message, in message order. Remove them through the parser so the
 * XML goes too.
 */
public abstract class XdsContainerBase<T extends XdsObjBase> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private final transient XdsParser parser;

	protected XdsContainerBase(XdsParser parser) {
		this.parser = parser;
	}

	/** The parser of the message, or null for a container built by hand. */
	public XdsParser parser() {
		return parser;
	}

	/** The object with this entry UUID, or null. */
	public T objForID(String id) {
		for (T o : this) {
			if (o.getId() != null && id != null && id.equals(o.getId().value())) {
				return o;
			}
		}
		return null;
	}
}
