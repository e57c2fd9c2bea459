package com.lanbelor.xds.parser.obj;

import org.w3c.dom.Element;

import com.lanbelor.xds.parser.util.XdsXml;

/** One DocumentResponse of a retrieve response. */
public class XdsRetrieveItemRsp {

	private final Element xmlRef;
	private String hcID;

	public XdsRetrieveItemRsp(Element xmlRef) {
		this.xmlRef = xmlRef;
		this.hcID = XdsXml.childText(xmlRef, XdsXml.NS_XDSB, "HomeCommunityId");
	}

	public String docUid() {
		return XdsXml.childText(xmlRef, XdsXml.NS_XDSB, "DocumentUniqueId");
	}

	/** The HomeCommunityId, or null. */
	public String hcID() {
		return hcID;
	}

	/** Notes the home community id written into the XML by the caller. */
	public void hcid(String hcID) {
		this.hcID = hcID;
	}

	public Element xmlRef() {
		return xmlRef;
	}

	/** The RepositoryUniqueId element. */
	public Element repoUidXmlRef() {
		return XdsXml.child(xmlRef, XdsXml.NS_XDSB, "RepositoryUniqueId");
	}
}
