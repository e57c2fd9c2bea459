package com.lanbelor.xds.handler.xca.responding;

import com.lanbelor.xds.handler.selector.XdsDocumentMetadaSelector;
import com.lanbelor.xds.handler.selector.XdsMetaDataClassificationEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * One generic scenario of a PolicyAdapterConfiguration: its key (the slot value), the pattern of the
 * policy ids it applies to (null: any patient), an optional code and the selectors of its documents.
 */
public class ScenarioConfiguration {

	private String key;
	private String policyIdPattern;
	private XdsMetaDataClassificationEntry code;
	private final List<XdsDocumentMetadaSelector> selectors = new ArrayList<>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPolicyIdPattern() {
		return policyIdPattern;
	}

	public void setPolicyIdPattern(String policyIdPattern) {
		this.policyIdPattern = policyIdPattern;
	}

	public void setCode(XdsMetaDataClassificationEntry code) {
		this.code = code;
	}

	public List<XdsDocumentMetadaSelector> getSelectors() {
		return selectors;
	}
}
