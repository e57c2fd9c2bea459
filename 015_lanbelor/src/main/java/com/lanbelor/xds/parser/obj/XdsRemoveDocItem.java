/*
 * Reads the document, repository and home community ids of one request element. Each getter looks
 * up the child text again on every call, and nothing is cached.
 */
package com.lanbelor.xds.parser.obj;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.util.XdsXml;

/** One DocumentRequest of a Remove Documents request (ITI-86). */
public class XdsRemoveDocItem {

	private final Element xmlRef;

	public XdsRemoveDocItem(Element xmlRef) {
		this.xmlRef = xmlRef;
	}

	public String docUid() {
		return XdsXml.childText(xmlRef, XdsXml.NS_XDSB, "DocumentUniqueId");
	}

	public String repoUid() {
		return XdsXml.childText(xmlRef, XdsXml.NS_XDSB, "RepositoryUniqueId");
	}

	public String hcID() {
		return XdsXml.childText(xmlRef, XdsXml.NS_XDSB, "HomeCommunityId");
	}
}
