package com.lanbelor.xds.handler.xca.responding;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.handler.selector.XdsDocumentMetadaSelector;
import com.lanbelor.xds.parser.obj.XdsDoc;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adds the scenario slots of a patient's XACML policy to the documents of a query response: the key
 * of each generic scenario whose policy id pattern matches a policy (or that has none) and whose
 * selectors all match the document, and the ids of the policies matching the custom scenario pattern.
 */
public class PolicyBasedAdapter {

	private final PolicyAdapterConfiguration configuration;
	private final List<String> policyIds = new ArrayList<>();
	private final STL stl;

	public PolicyBasedAdapter(PolicyAdapterConfiguration configuration, Element policy, STL stl) {
		this.configuration = configuration;
		this.stl = stl;
		if (policy != null) {
			addPolicyId(policy);
			NodeList all = policy.getElementsByTagNameNS("*", "*");
			for (int i = 0; i < all.getLength(); i++) {
				addPolicyId((Element) all.item(i));
			}
		}
	}

	private void addPolicyId(Element e) {
		String id = e.hasAttribute("PolicyId") ? e.getAttribute("PolicyId") : e.getAttribute("PolicySetId");
		if (!id.isEmpty()) {
			policyIds.add(id);
		}
	}

	public void adaptDocument(XdsDoc doc) throws Exception {
		for (ScenarioConfiguration scenario : configuration.getScenarios()) {
			String pattern = scenario.getPolicyIdPattern();
			if (pattern != null && policyIds.stream().noneMatch(id -> id.matches(pattern))) {
				continue;
			}
			boolean match = true;
			for (XdsDocumentMetadaSelector selector : scenario.getSelectors()) {
				match = match && selector.match(doc, stl);
			}
			if (match) {
				stl.info("Scenario " + scenario.getKey() + " applies, adding it to slot " + configuration.getGenScenarioSlotName());
				doc.addSlot(configuration.getGenScenarioSlotName(), scenario.getKey());
			}
		}
		String custom = configuration.getCustomScenarioPolicyIdPattern();
		if (custom != null) {
			for (String id : policyIds) {
				if (id.matches(custom)) {
					stl.info("Custom scenario policy " + id + ", adding it to slot " + configuration.getCustomScenarioSlotName());
					doc.addSlot(configuration.getCustomScenarioSlotName(), id);
				}
			}
		}
		doc.getSlots_cache().clear();
	}
}
