/*
 * Decides an access request locally by walking an XACML 2.0 policy tree. enforce starts evaluate
 * at the root, which follows id references through the given function and checks each element's
 * Target with target and match. It then combines the decisions of the child policies or rules by
 * the combining algorithm id. Each child collects obligations in its own list, which is kept only
 * when that child's decision wins. Only Permit and Deny carry obligations out of enforce.
 */
package com.lanbelor.xacml.pep;

import com.lanbelor.xacml.pep.PEPResponse.Decision;
import com.lanbelor.xacml.pep.PEPResponse.XACMLObligation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Policy enforcement point with its own decision: evaluates a request (attribute id -> values of
 * the subject, resource, action and environment) against an XACML 2.0 PolicySet or Policy.
 * Targets with their *Match elements (string, anyURI and date/time equality, order and regular
 * expression functions), rules without Condition, the combining algorithms deny-overrides,
 * permit-overrides and first-applicable, PolicySetIdReference/PolicyIdReference (resolved by the
 * given function) and the obligations whose FulfillOn is the decision.
 */
public class PEP
{
	public static final String NS = "urn:oasis:names:tc:xacml:2.0:policy:schema:os";

	private final Function<String, Element> references;

	/** references: the policy (set) of an id of a PolicySetIdReference/PolicyIdReference, null if unknown */
	public PEP(Function<String, Element> references)
	{
		this.references = references;
	}

	public PEPResponse enforce(Element policy, Map<String, List<String>> request)
	{
		List<XACMLObligation> obligations = new ArrayList<>();
		Decision d = evaluate(policy, request, obligations, 0);
		// For NotApplicable and Indeterminate this passes null, which PEPResponse replaces with an
		// empty list.
		return new PEPResponse(d, d == Decision.Permit || d == Decision.Deny ? obligations : null);
	}

	private Decision evaluate(Element e, Map<String, List<String>> request, List<XACMLObligation> obligations, int depth)
	{
		// Bounds the recursion, so a reference cycle ends as Indeterminate instead of overflowing
		// the stack.
		if (depth > 32)
			return Decision.Indeterminate;
		String name = e.getLocalName();
		if (name.endsWith("IdReference"))
		{
			Element ref = references.apply(e.getTextContent().trim());
			return ref == null ? Decision.Indeterminate : evaluate(ref, request, obligations, depth + 1);
		}
		// A target that does not match, or cannot be evaluated, decides the element at once,
		// before its rules or children are looked at.
		Decision t = target(child(e, "Target"), request);
		if (t != Decision.Permit)
			return t;
		boolean set = name.equals("PolicySet");
		// A Rule with a Condition cannot be evaluated here and gives Indeterminate; otherwise its
		// Effect attribute names the decision.
		if (name.equals("Rule"))
			return child(e, "Condition") != null ? Decision.Indeterminate : Decision.valueOf(e.getAttribute("Effect"));
		String alg = e.getAttribute(set ? "PolicyCombiningAlgId" : "RuleCombiningAlgId");
		List<XACMLObligation> childObligations = new ArrayList<>();
		Decision result = Decision.NotApplicable;
		boolean indeterminate = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element) || !NS.equals(n.getNamespaceURI()))
				continue;
			String ln = n.getLocalName();
			// Inside a PolicySet, the children counted are elements whose name starts with Policy,
			// such as Policy, PolicySet and their references, except PolicySetDefaults; inside a
			// Policy, only Rule counts.
			if (!(set ? ln.startsWith("Policy") && !ln.equals("PolicySetDefaults") : ln.equals("Rule")))
				continue;
			List<XACMLObligation> o = new ArrayList<>();
			Decision d = evaluate((Element) n, request, o, depth + 1);
			if (d == Decision.Indeterminate)
			{
				indeterminate = true;
				if (alg.endsWith("first-applicable"))
				{
					result = d;
					break;
				}
			}
			else if (d != Decision.NotApplicable)
			{
				// The first decision is taken as the result. A later, different decision replaces
				// it only if it is the one the algorithm favours, and the earlier obligations are
				// then cleared. With deny-overrides, Permit then Deny ends as Deny with only the
				// Deny child's obligations, and a Permit after that changes nothing.
				if (result == Decision.NotApplicable || result != d && d == (alg.endsWith("permit-overrides") ? Decision.Permit : Decision.Deny))
				{
					if (result != d)
						childObligations.clear();
					result = d;
				}
				if (result == d)
					childObligations.addAll(o);
				if (alg.endsWith("first-applicable"))
					break;
			}
		}
		if (indeterminate && !alg.endsWith("first-applicable"))
		{
			// deny-overrides: an error counts as deny; permit-overrides: only a permit overrides it
			if (alg.endsWith("deny-overrides"))
				result = Decision.Deny;
			else if (result != Decision.Permit)
				result = Decision.Indeterminate;
		}
		// Only a Permit or Deny result passes obligations up: first the winning children's, then
		// this element's own whose FulfillOn equals the decision name.
		if (result == Decision.Permit || result == Decision.Deny)
		{
			obligations.addAll(childObligations);
			Element os = child(e, "Obligations");
			for (Element o : os == null ? Collections.<Element>emptyList() : children(os, "Obligation"))
				if (result.name().equals(o.getAttribute("FulfillOn")))
					obligations.add(new XACMLObligation(o.getAttribute("ObligationId")));
		}
		return result;
	}

	/** Permit: the target matches, NotApplicable: it does not, Indeterminate: a function is unknown */
	private Decision target(Element target, Map<String, List<String>> request)
	{
		if (target == null)
			return Decision.Permit;
		for (String category : new String[] { "Subject", "Resource", "Action", "Environment" })
		{
			Element group = child(target, category + "s");
			if (group == null)
				continue;
			// Alternatives are ORed and their matches ANDed. A NotApplicable match ends its
			// alternative, while an Indeterminate one is kept unless a later match is
			// NotApplicable. The category is Permit if any alternative fully matches, else
			// Indeterminate if any alternative was, else NotApplicable.
			Decision any = Decision.NotApplicable;
			for (Element alternative : children(group, category))
			{
				Decision all = Decision.Permit;
				for (Element match : children(alternative, category + "Match"))
				{
					Decision m = match(match, request);
					if (m != Decision.Permit)
						all = m;
					if (m == Decision.NotApplicable)
						break;
				}
				if (all == Decision.Permit)
				{
					any = all;
					break;
				}
				if (all == Decision.Indeterminate)
					any = all;
			}
			if (any != Decision.Permit)
				return any;
		}
		return Decision.Permit;
	}

	private Decision match(Element match, Map<String, List<String>> request)
	{
		Element value = child(match, "AttributeValue");
		// The last child ending in AttributeDesignator is used; a match without one, such as one
		// with an AttributeSelector, is Indeterminate.
		Element designator = null;
		for (Element c : children(match, null))
			if (c.getLocalName().endsWith("AttributeDesignator"))
				designator = c;
		if (value == null || designator == null)
			return Decision.Indeterminate;
		String function = match.getAttribute("MatchId");
		// Keeps the text after the last colon of MatchId, e.g. string-equal from a URN ending in
		// :function:string-equal.
		String f = function.substring(function.lastIndexOf(':') + 1);
		String v = value.getTextContent().trim();
		List<String> values = request.get(designator.getAttribute("AttributeId"));
		// A missing attribute is Indeterminate only when MustBePresent is true; an empty value
		// list matches nothing.
		if (values == null)
			return "true".equals(designator.getAttribute("MustBePresent")) ? Decision.Indeterminate : Decision.NotApplicable;
		for (String r : values)
		{
			Boolean b;
			// Names ending in -equal and not containing "than" use plain equality. A regexp-match
			// requires the whole request value to match the pattern. The order functions compare
			// the policy value with the request value as text, so "10" sorts before "9". Any other
			// function is Indeterminate.
			if (f.endsWith("-equal") && !f.contains("than"))
				b = f.startsWith("string-equal-ignore-case") ? v.equalsIgnoreCase(r) : v.equals(r);
			else if (f.endsWith("regexp-match"))
				b = r.matches(v);
			else if (f.endsWith("-greater-than"))
				b = v.compareTo(r) > 0;
			else if (f.endsWith("-greater-than-or-equal"))
				b = v.compareTo(r) >= 0;
			else if (f.endsWith("-less-than"))
				b = v.compareTo(r) < 0;
			else if (f.endsWith("-less-than-or-equal"))
				b = v.compareTo(r) <= 0;
			else
				return Decision.Indeterminate;
			if (b)
				return Decision.Permit;
		}
		return Decision.NotApplicable;
	}

	private static Element child(Element e, String name)
	{
		List<Element> l = children(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<Element> children(Element e, String name)
	{
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && NS.equals(n.getNamespaceURI()) && (name == null || name.equals(n.getLocalName())))
				l.add((Element) n);
		return l;
	}
}
