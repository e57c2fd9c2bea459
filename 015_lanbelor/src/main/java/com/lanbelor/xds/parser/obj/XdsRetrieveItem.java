/*
 * Reads the ids of one DocumentRequest element on demand and also hands out the element itself.
 */
package com.lanbelor.xds.parser.obj;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.util.XdsXml;

/** One DocumentRequest of a retrieve (ITI-43, RAD-69, ITI-39). */
public class XdsRetrieveItem {

	private final Element xmlRef;

	/**
	 * Keeps only the element; nothing is read until a getter runs.
	 */
	public XdsRetrieveItem(Element xmlRef) {
		this.xmlRef = xmlRef;
	}

	public String docUid() {
		return XdsXml.childText(xmlRef, XdsXml.NS_XDSB, "DocumentUniqueId");
	}

	public String repoUid() {
		return XdsXml.childText(xmlRef, XdsXml.NS_XDSB, "RepositoryUniqueId");
	}

	/** The HomeCommunityId, or null. */
	public String hcID() {
		return XdsXml.childText(xmlRef, XdsXml.NS_XDSB, "HomeCommunityId");
	}

	public Element xmlRef() {
		return xmlRef;
	}

	@Override
	public String toString() {
		// Each getter reads the XML again, and a null id prints as null.
		return "[home:" + hcID() + ", repository:" + repoUid() + ", document:" + docUid() + "]";
	}
}
