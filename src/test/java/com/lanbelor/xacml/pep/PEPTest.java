/*
 * Builds small XACML policies as strings: each has a target that requires subject attribute org to
 * equal 1.2.3, plus the given rules under a named rule-combining algorithm. They are parsed
 * namespace-aware and PEP.enforce decides each one for a request whose org is 1.2.3. The tests
 * check each algorithm's outcome for given rule orders, and that Indeterminate and NotApplicable
 * responses report permit() false.
 */
package com.lanbelor.xacml.pep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The decision rules of the PEP that the enforcement handlers rest on: the combining algorithms, Indeterminate and
 * NotApplicable (neither permits).
 */
class PEPTest {

	/**
	 * The request's only attribute, org with one value, which the policy target matches but
	 * OTHER_ORG does not.
	 */
	static final Map<String, List<String>> REQUEST = Map.of("org", List.of("1.2.3"));
	/**
	 * %s is the org value that SubjectMatch compares with string-equal against the request's org
	 * attribute.
	 */
	static final String ORG = "<Target><Subjects><Subject><SubjectMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">"
			+ "<AttributeValue>%s</AttributeValue><SubjectAttributeDesignator AttributeId=\"org\"/></SubjectMatch></Subject></Subjects></Target>";
	static final String PERMIT = "<Rule RuleId=\"p\" Effect=\"Permit\"/>", DENY = "<Rule RuleId=\"d\" Effect=\"Deny\"/>";
	/**
	 * The empty Condition makes the rule unevaluable, and the tests expect it to count as
	 * Indeterminate.
	 */
	static final String ERROR = "<Rule RuleId=\"e\" Effect=\"Deny\"><Condition/></Rule>";
	/**
	 * A Deny rule targeted at org 9.9, so it is NotApplicable for REQUEST and is skipped by every
	 * algorithm.
	 */
	static final String OTHER_ORG = "<Rule RuleId=\"o\" Effect=\"Deny\">" + ORG.formatted("9.9") + "</Rule>";

	static PEPResponse decide(String algorithm, String... rules) throws Exception {
		String xml = "<Policy xmlns=\"" + PEP.NS + "\" PolicyId=\"p\" RuleCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:"
				+ algorithm + "\">" + ORG.formatted("1.2.3") + String.join("", rules) + "</Policy>";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// The parser must be namespace-aware so that the policy elements are in PEP.NS, the
		// namespace given on the root.
		f.setNamespaceAware(true);
		Element policy = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		// The PEP gets a lambda that returns null for any id.
		return new PEP(id -> null).enforce(policy, REQUEST);
	}

	@Test
	void combiningAlgorithms() throws Exception {
		assertEquals(PEPResponse.Decision.Deny, decide("deny-overrides", PERMIT, DENY).decision());
		assertEquals(PEPResponse.Decision.Permit, decide("permit-overrides", DENY, PERMIT).decision());
		// first-applicable skips the NotApplicable OTHER_ORG and takes the next rule's effect, so
		// swapping DENY and PERMIT flips the decision.
		assertEquals(PEPResponse.Decision.Deny, decide("first-applicable", OTHER_ORG, DENY, PERMIT).decision());
		assertEquals(PEPResponse.Decision.Permit, decide("first-applicable", OTHER_ORG, PERMIT, DENY).decision());
	}

	@Test
	void indeterminateAndNotApplicableDoNotPermit() throws Exception {
		// a rule that cannot be evaluated: deny-overrides takes it as deny, permit-overrides only a permit overrides it
		assertEquals(PEPResponse.Decision.Deny, decide("deny-overrides", PERMIT, ERROR).decision());
		assertEquals(PEPResponse.Decision.Permit, decide("permit-overrides", ERROR, PERMIT).decision());
		// first-applicable stops at the rule that cannot be evaluated
		assertEquals(PEPResponse.Decision.Indeterminate, decide("first-applicable", ERROR, PERMIT).decision());
		PEPResponse indeterminate = decide("permit-overrides", ERROR);
		assertEquals(PEPResponse.Decision.Indeterminate, indeterminate.decision());
		assertFalse(indeterminate.permit());
		PEPResponse notApplicable = decide("deny-overrides", OTHER_ORG);
		assertEquals(PEPResponse.Decision.NotApplicable, notApplicable.decision());
		assertFalse(notApplicable.permit());
	}
}
