/*
 * Reads the single policy statement from the configured SAML assertion. Within it, the code finds
 * the XACML Policy elements whose PolicyId matches one of the configured serviceDatePolicyIDs and
 * keeps those whose service attribute value equals the transaction's logical service. The
 * creation-date value of each kept policy is parsed and moved to UTC. The latest of all these
 * dates is stored as a string in the transaction cache. policyAssertions is read once in
 * classLoaded, while serviceDatePolicyIDs is read on every execute.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.xml.inspection.XmlInspector;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Extracts the newest ReOptIn date for the logical service from the policy assertion
 * and stores it in the transaction cache under "PolicyReOptInDate".
 */
public final class ExtractPolicyReOptInDate extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance> {

	/**
	 * Assertion names looked up in the transaction's assertion container; filled in classLoaded,
	 * which must run before execute.
	 */
	private String[] policyAssertions = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		policyAssertions = handler().getAttrValStrgANotNull("policyAssertions");
	}
	
	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException {
		WrappedSAMLAssertion policyAssertion = trans.assertionContainerNN().assertion(policyAssertions, false);
		List<Element> policies = SAMLAssertionReader.getPolicyStatement(policyAssertion, trans.stl());
		// No policy leaves the cache untouched and continues; more than one raises
		// MultiplePoliciesReceivedInAssertion.
		if (policies.size() == 0) {
			trans.stl().debug("NO policy assertion found - unable to add reOptInDate value");
			return HandlerTerminationCondition.CONTINUE;
		} else if( policies.size() > 1) {
			throw new SException(SExceptionInfoXDS.MultiplePoliciesReceivedInAssertion, handler().buildCfgHierarchyInfo());
		}
		Element policy = policies.get(0);
		DateTime resultDate = null;
		// Missing serviceDatePolicyIDs gives an empty list, so the loop does nothing and no date
		// is stored.
		List<String> serviceDatePolicyIDs = handler().getAttrValStrgList("serviceDatePolicyIDs", null);
		if (serviceDatePolicyIDs == null)
			serviceDatePolicyIDs = new ArrayList<String>();
		// Dates from all policy IDs are merged by comparing millis: 2020-01-01T00:00Z from one ID
		// and 2021-06-01T00:00Z from another leave resultDate at 2021-06-01T00:00Z.
		for( String policyID : serviceDatePolicyIDs ) {
			List<DateTime> dates = getReoptInDateFromPolicy(policy, trans.logicalService(), policyID);
			for( DateTime date : dates ) {
				trans.stl().trace("possible date from policy :"+date+" for policy :"+policyID+"*");
				if( resultDate == null ) {
					resultDate = date;
					trans.stl().trace("set first date from policy :"+resultDate);
				} else if( resultDate != null && date != null ) {
					//keep the newer reOptInDate
					resultDate = (date.getMillis() > resultDate.getMillis()) ? date : resultDate;
					trans.stl().trace("set newer date from policy :"+resultDate);
				}
			}
		}
		trans.stl().info("reOptInDateTime is :"+resultDate);
		if( resultDate != null )
			trans.data().storeCachedObject("PolicyReOptInDate", resultDate.toString());
		return HandlerTerminationCondition.CONTINUE;
	}
	
	private List<DateTime> getReoptInDateFromPolicy(Element policy, String service, String policyID) throws SException {
		ArrayList<Node> objServiceOptOutNodeList = new ArrayList<Node>();
		ArrayList<DateTime> dates = new ArrayList<DateTime>();
		try {
			// Fills objServiceOptOutNodeList with the Policy elements in the XACML 2.0 namespace
			// under policy whose PolicyId attribute matches policyID.
			XmlInspector.getSpecificElementsByNameAndAttributeStartsWith(objServiceOptOutNodeList, policy, "Policy", "urn:oasis:names:tc:xacml:2.0:policy:schema:os", "PolicyId", policyID, true);
			if (!objServiceOptOutNodeList.isEmpty()) {
				for (Node objServiceOptOutPolicyNode : objServiceOptOutNodeList) {
					Element elemServiceAttrID = XmlInspector.getSpecificElementByNameAndAttribute((Element) objServiceOptOutPolicyNode, "ResourceAttributeDesignator", "AttributeId", "urn:elga:bes:2013:service", false);
					// The service value is the AttributeValue under the designator's parent
					// element.
					Element elemServiceAttributeValue = XmlInspector.getSpecificElementByName((Element)elemServiceAttrID.getParentNode(), "AttributeValue", "urn:oasis:names:tc:xacml:2.0:policy:schema:os");
					String strService = elemServiceAttributeValue.getTextContent();
					// Policies for other services are skipped, so the returned list may be empty.
					if(strService.equals(service)) {
						Element elemResourceReOptInDate = XmlInspector.getSpecificElementByNameAndAttribute((Element) objServiceOptOutPolicyNode, "ResourceAttributeDesignator", "urn:oasis:names:tc:xacml:2.0:policy:schema:os", "AttributeId", "urn:elga:bes:2013:xds-document-creation-date", false);
						// The date value is looked up two levels above its designator, unlike the
						// service value one level above.
						Element elemServiceReOptInDateTimeAttributeValue = XmlInspector.getSpecificElementByName((Element)elemResourceReOptInDate.getParentNode().getParentNode(), "AttributeValue", "urn:oasis:names:tc:xacml:2.0:policy:schema:os");
						String strReOptInDateTime = elemServiceReOptInDateTimeAttributeValue.getTextContent();
						// DateTime parses the text as ISO-8601, and withZone keeps the instant
						// while switching the zone to UTC.
						dates.add(new DateTime(strReOptInDateTime).withZone(DateTimeZone.forID("UTC")));
					}
				}
			}
		} catch (Exception e) {
			// Any exception during navigation or parsing, such as text DateTime cannot parse, is
			// wrapped into UnableToExtractServiceDateTimeFromPolicy with the cause kept.
			throw new SException(SExceptionInfoXDS.UnableToExtractServiceDateTimeFromPolicy, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		return dates;
	}
}
