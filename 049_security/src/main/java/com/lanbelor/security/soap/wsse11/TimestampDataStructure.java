package com.lanbelor.security.soap.wsse11;

import org.w3c.dom.Element;

/**
 * A wsu:Timestamp found in a WS-Security header.
 */
public class TimestampDataStructure {

	private final Element element;

	public TimestampDataStructure(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}
}
