/*
 * Reads the settings of a policy adapter from a configuration resource: a few string attributes
 * plus a list of scenarios, each with a key, a policy-id pattern, an optional classification code
 * and document metadata selectors. parseConfiguration fills the fields through the setters and
 * appends to the list returned by getScenarios, which is created on first use.
 */
package com.lanbelor.xds.handler.xca.responding;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.xds.handler.selector.XdsDocumentMetadaSelector;
import com.lanbelor.xds.handler.selector.XdsMetaDataClassificationEntry;

import java.util.ArrayList;
import java.util.List;

public class PolicyAdapterConfiguration {
	
	private String policyCacheKey;
	private String customScenarioPolicyIdPattern;
	private String customScenarioScheme;
	private String customScenarioSlotName;
	private String GenScenarioSlotName;
	private List<ScenarioConfiguration> scenarios = null;
	
	/**
	 * @return the scenarios
	 */
	public List<ScenarioConfiguration> getScenarios() {
		// Creating the list on first use lets parseConfiguration and callers add to it directly;
		// it is never null once this getter has run.
		if(scenarios == null) {
			scenarios = new ArrayList<>();
		}
		return scenarios;
	}
	
	/**
	 * @return the customScenarioPolicyIdPattern
	 */
	public String getCustomScenarioPolicyIdPattern() {
		return customScenarioPolicyIdPattern;
	}
	
	/**
	 * @param customScenarioPolicyIdPattern the customScenarioPolicyIdPattern to set
	 */
	public void setCustomScenarioPolicyIdPattern(String customScenarioPolicyIdPattern) {
		this.customScenarioPolicyIdPattern = customScenarioPolicyIdPattern;
	}
	
	/**
	 * @return the customScenarioScheme
	 */
	public String getCustomScenarioScheme() {
		return customScenarioScheme;
	}
	
	/**
	 * @param customScenarioScheme the customScenarioScheme to set
	 */
	public void setCustomScenarioScheme(String customScenarioScheme) {
		this.customScenarioScheme = customScenarioScheme;
	}
	
	/**
	 * @return the customScenarioSlotName
	 */
	public String getCustomScenarioSlotName() {
		return customScenarioSlotName;
	}
	
	/**
	 * @param customScenarioSlotName the customScenarioSlotName to set
	 */
	public void setCustomScenarioSlotName(String customScenarioSlotName) {
		this.customScenarioSlotName = customScenarioSlotName;
	}
	
	/**
	 * @return the genScenarioSlotName
	 */
	public String getGenScenarioSlotName() {
		return GenScenarioSlotName;
	}
	
	/**
	 * @param genScenarioSlotName the genScenarioSlotName to set
	 */
	public void setGenScenarioSlotName(String genScenarioSlotName) {
		GenScenarioSlotName = genScenarioSlotName;
	}

	/**
	 * @return the policyCacheKey
	 */
	public String getPolicyCacheKey() {
		return policyCacheKey;
	}

	/**
	 * @param policyCacheKey the policyCacheKey to set
	 */
	public void setPolicyCacheKey(String policyCacheKey) {
		this.policyCacheKey = policyCacheKey;
	}

	/**
	 * Attributes are copied as the resource returns them. Scenarios are appended, never replaced,
	 * so parsing twice into the same instance lists each scenario twice.
	 */
	public void parseConfiguration(SusiResource resource) throws CodeSystemException {
		if(resource == null) {
			throw new IllegalArgumentException("Resource can not be null!");
		}
		
		this.setPolicyCacheKey(resource.getAttrVal("policyCacheKey"));
		
		this.setCustomScenarioPolicyIdPattern(resource.getAttrVal("customScenarioPolicyIdPattern"));
		this.setCustomScenarioScheme(resource.getAttrVal("customScenarioScheme"));
		this.setCustomScenarioSlotName(resource.getAttrVal("customScenarioSlotName"));
		this.setGenScenarioSlotName(resource.getAttrVal("genScenarioSlotName"));
		
		SusiResource genScenariosConfiguration = resource.filter().resource("GenScenariosConfiguration");
		
		// Without a GenScenariosConfiguration child, only the attributes are set and the scenario
		// list stays as it was.
		if(genScenariosConfiguration != null) {
			for(CodeObject co : genScenariosConfiguration.getChilds()) {
				ScenarioConfiguration scenarioConfiguration = new ScenarioConfiguration();
				
				scenarioConfiguration.setKey(co.getKey());
				scenarioConfiguration.setPolicyIdPattern(co.getAttrVal("policyIdPattern"));
				// scenarioCode and metadataSelectors are both optional; a scenario without them
				// gets no code set and no selectors added.
				CodeItem codeResource = co.getCI("scenarioCode");
				
				if(codeResource != null) {
					scenarioConfiguration.setCode(new XdsMetaDataClassificationEntry(codeResource));
				}
				
				CodeItem metadataSelectorsResource = co.getCI("metadataSelectors");
				
				if(metadataSelectorsResource != null) {
					for(CodeObject selectorResource : metadataSelectorsResource.getChilds()) {
						XdsDocumentMetadaSelector xdsDocumentMetadaSelector = new XdsDocumentMetadaSelector();
						
						// Each child of metadataSelectors is cast to SusiResource for
						// parseSelector, so a child of any other CodeObject type fails with
						// ClassCastException.
						xdsDocumentMetadaSelector.parseSelector((SusiResource) selectorResource);
						
						scenarioConfiguration.getSelectors().add(xdsDocumentMetadaSelector);
					}
				}
				
				// The scenario is added after its selectors, in the order getChilds returns the
				// configuration children.
				this.getScenarios().add(scenarioConfiguration);
			}
		}
	}
}
