/*
 * Wraps one SeriesRequest element and, once in the constructor, builds an XdsRetrieveItem for each
 * DocumentRequest child found in the XDS-b namespace.
 */
package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.util.XdsXml;

/** A SeriesRequest of a RAD-69 request: its DocumentRequests are the SOP instances. */
public class XdsISeriesItem {

	private final Element xmlRef;
	private final List<XdsRetrieveItem> items = new ArrayList<>();

	public XdsISeriesItem(Element xmlRef) {
		this.xmlRef = xmlRef;
		for (Element e : XdsXml.children(xmlRef, XdsXml.NS_XDSB, "DocumentRequest")) {
			items.add(new XdsRetrieveItem(e));
		}
	}

	public String seriesInstanceUID() {
		// DOM returns an empty string, not null, when the attribute is absent.
		return xmlRef.getAttribute("seriesInstanceUID");
	}

	public List<XdsRetrieveItem> items() {
		return items;
	}
}
