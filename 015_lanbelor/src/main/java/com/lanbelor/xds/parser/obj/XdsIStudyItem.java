/*
 * Wraps one StudyRequest element and builds its series items eagerly; each series in turn builds
 * its DocumentRequest items.
 */
package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.util.XdsXml;

/** A StudyRequest of a RAD-69 request. */
public class XdsIStudyItem {

	private final Element xmlRef;
	private final List<XdsISeriesItem> series = new ArrayList<>();

	public XdsIStudyItem(Element xmlRef) {
		this.xmlRef = xmlRef;
		// Series are looked up in the RAD-69 namespace, and their requests in the XDS-b one.
		for (Element e : XdsXml.children(xmlRef, XdsXml.NS_RAD69, "SeriesRequest")) {
			series.add(new XdsISeriesItem(e));
		}
	}

	public String studyInstanceUID() {
		return xmlRef.getAttribute("studyInstanceUID");
	}

	public List<XdsISeriesItem> series() {
		return series;
	}
}
