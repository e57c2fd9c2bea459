package com.lanbelor.xds.util;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoPAP;
import com.lanbelor.generalpurpose.utils.hl7.XONObj;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xds.handler.XACMLCreationHandler;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds and edits the XACML 2.0 policy set of a patient (policy administration of the consents).
 * Each use case (a policy group of the consent codes) is one Policy of the set, its PolicyId is
 * USE_CASE + policyGroup; the organisations (XSPA organization-id) of its HCP permit list are the
 * Subjects of its Target, and a use case without any HCP left is removed. A user created scenario
 * is one Policy with PolicyId USER_CREATED + its code; its Target selects the documents and HCPs.
 * Templates are read from the configuration directory (e.g. xds/xacml/...).
 */
public class PapXACMLCreationUtil
{
	public static final String NS = "urn:oasis:names:tc:xacml:2.0:policy:schema:os";
	public static final String ORG_ID = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";
	public static final String USE_CASE = "urn:usecase:";
	public static final String USER_CREATED = "urn:usercreated:";
	private static final String STRING = "http://www.w3.org/2001/XMLSchema#string";

	private final Element policySet;
	private final Code useCase;
	private final XACMLCreationHandler handler;

	/**
	 * useCase is the code of the policy document (its event code). A new policy set (from a
	 * template) gets a PolicySetId of its own; one read from the registry keeps its id.
	 */
	public PapXACMLCreationUtil(Element policySet, Code useCase, boolean newPolicySet, XACMLCreationHandler handler)
	{
		this.policySet = policySet;
		this.useCase = useCase;
		this.handler = handler;
		if (newPolicySet)
			policySet.setAttribute("PolicySetId", "urn:uuid:" + UUID.randomUUID());
	}

	public Element policySet()
	{
		return policySet;
	}

	/** Reads a policy (set) template, a path relative to the configuration directory. */
	public static Element readPolicyTemplate(XdsTransactionInstance trans, String name) throws SException
	{
		File f = trans.service().cfgFileCore(name);
		trans.stl().debug("read XACML template " + f);
		try
		{
			return new XmlReader().read(f).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoPAP.InvalidXACMLPolicySet, "unable to read XACML template " + f + " : " + e.getMessage(), e);
		}
	}

	/**
	 * Adds the use case of the policy from the template, if the set does not hold it yet. An HCP
	 * (not a citizen) is permitted with the author institutions of its consent document.
	 */
	public void addUseCasePolicy(XdsTransactionInstance trans, Code policy, Element template, boolean citizenAccess, XdsValueStringList authors) throws SException
	{
		String id = USE_CASE + handler.attrNN(policy, "policyGroup");
		Element p = policy(id);
		if (p == null)
		{
			p = addPolicy(template, id, policy.getDisplay());
			trans.stl().debug("added use case policy " + id);
		}
		if (!citizenAccess)
		{
			Set<String> hcps = hcps(p);
			for (String author : authors.value())
			{
				String org = new XONObj(author).getOrgID(false);
				if (org != null)
					hcps.add(org);
			}
			setHcps(p, hcps);
		}
		trans.stl().trace(new STLXmlElemContent(p, "use_case_policy"));
	}

	/** Adds (or replaces) the user created scenario policy of generatedID from the template. */
	public void addUserCreatedSzenarioPolicy(XdsTransactionInstance trans, Code policy, Code generatedID, Element template, boolean citizenAccess) throws SException
	{
		String id = USER_CREATED + generatedID.getCode();
		Element old = policy(id);
		if (old != null)
			policySet.removeChild(old);
		addPolicy(template, id, generatedID.getDisplay());
		trans.stl().debug((old != null ? "replaced" : "added") + " user created scenario policy " + id + " for " + policy.getCode() + " citizen:" + citizenAccess);
	}

	public void removeUseCasePolicy(XdsTransactionInstance trans, Code policy) throws SException
	{
		remove(trans, USE_CASE + handler.attrNN(policy, "policyGroup"));
	}

	public void removeUserCreatedUseCasePolicy(XdsTransactionInstance trans, Code generatedID) throws SException
	{
		remove(trans, USER_CREATED + generatedID.getCode());
	}

	/** Removes the sending HCP (its SAML organisation id) from the permit list of the use case. */
	public void removeHcpFromCasePolicy(XdsTransactionInstance trans, Code policy) throws SException
	{
		removeHcp(trans, USE_CASE + handler.attrNN(policy, "policyGroup"));
	}

	public void removeHcpFromUserCreatedCasePolicy(XdsTransactionInstance trans, Code generatedID) throws SException
	{
		removeHcp(trans, USER_CREATED + generatedID.getCode());
	}

	/** The permit list of the use case becomes the organisation ids of the received policy. */
	public void setHcpPermitListToUseCase(XdsTransactionInstance trans, Code policy, Element received, XdsDoc receivedDoc) throws SException
	{
		Element p = policyNN(USE_CASE + handler.attrNN(policy, "policyGroup"));
		Set<String> hcps = hcps(received);
		trans.stl().debug("set HCP permit list " + hcps + " of " + receivedDoc.getId().value() + " to " + p.getAttribute("PolicyId"));
		setHcps(p, hcps);
	}

	/** The target (document selectors and HCPs) of the received policy becomes that of the user created scenario. */
	public void setTargetSelectorAndHcpPermitListToUserCreatedUseCase(XdsTransactionInstance trans, Code generatedID, Element received, XdsDoc receivedDoc) throws SException
	{
		Element p = policyNN(USER_CREATED + generatedID.getCode());
		NodeList targets = received.getElementsByTagNameNS(NS, "Target");
		if (targets.getLength() == 0)
			throw new SException(SExceptionInfoPAP.InvalidXACMLPolicySet, "no XACML 2.0 Target in " + receivedDoc.getId().value(), handler.handler().buildCfgHierarchyInfo());
		Node target = policySet.getOwnerDocument().importNode(targets.item(0), true);
		Element old = child(p, "Target");
		if (old != null)
			p.replaceChild(target, old);
		else
			p.insertBefore(target, p.getFirstChild());
		trans.stl().debug("set target of " + receivedDoc.getId().value() + " to " + p.getAttribute("PolicyId"));
	}

	/** A policy set of XACML 2.0 with id and combining algorithm, whose policies have distinct ids. */
	public void checkXACMLPolicyIsValide(XdsTransactionInstance trans, PapXACMLCreationUtil util) throws SException
	{
		Element set = util.policySet();
		String err = null;
		if (!NS.equals(set.getNamespaceURI()) || !"PolicySet".equals(set.getLocalName()))
			err = "root is not an XACML 2.0 PolicySet: {" + set.getNamespaceURI() + "}" + set.getLocalName();
		else if (set.getAttribute("PolicySetId").isEmpty() || set.getAttribute("PolicyCombiningAlgId").isEmpty())
			err = "PolicySetId or PolicyCombiningAlgId missing";
		Set<String> ids = new LinkedHashSet<>();
		for (Element p : util.policies())
			if (err == null && !ids.add(p.getAttribute("PolicyId")))
				err = "empty or duplicate PolicyId '" + p.getAttribute("PolicyId") + "'";
		if (err != null || ids.contains(""))
			throw new SException(SExceptionInfoPAP.InvalidXACMLPolicySet, err != null ? err : "empty PolicyId", handler.handler().buildCfgHierarchyInfo());
		trans.stl().debug("XACML policy set " + set.getAttribute("PolicySetId") + " is valid, policies " + ids);
	}

	/**
	 * Adds the policy set as a new document to the submission: a copy of the metadata of the first
	 * received document (patient, class code, authors) with its own ids and the use case's name, its code as the
	 * only event code, text/xml, in the submission set, and its content when the request provides
	 * documents (ITI-41). The submission is parsed again and the new document returned.
	 */
	public XdsDoc addXACMLMetadata(XdsTransactionInstance trans, PapXACMLCreationUtil util, XdsSubmitRqParser parser, SubmissionSetMetadata subSet) throws SException
	{
		Element first = parser.getDocs().get(0).getXmlRef();
		String firstId = first.getAttribute("id");
		String id = "urn:uuid:" + UUID.randomUUID();
		Element eo = (Element) first.cloneNode(true);
		replaceRefs(eo, firstId, id);
		eo.setAttribute("mimeType", "text/xml");
		for (Element e : XdsXml.children(eo, XdsXml.NS_RIM, null))
		{
			boolean eventCode = XdsDoc.SCHEME_EVENT_CODE.equals(e.getAttribute("classificationScheme"));
			boolean stale = "Slot".equals(e.getLocalName()) && List.of("hash", "size", "creationTime").contains(e.getAttribute("name"));
			if (eventCode || stale)
				eo.removeChild(e);
			else if (XdsDoc.T_UniqueID.getId().equals(e.getAttribute("identificationScheme")))
				e.setAttribute("value", subSet.createUniqueID());
			else if (XdsDoc.T_PatId.getId().equals(e.getAttribute("identificationScheme")))
				e.setAttribute("value", subSet.getPatientID());
			else if ("Name".equals(e.getLocalName()) && useCase.getDisplay() != null)
				XdsXml.children(e, XdsXml.NS_RIM, "LocalizedString").forEach(l -> l.setAttribute("value", useCase.getDisplay()));
		}
		SimpleDateFormat ts = new SimpleDateFormat("yyyyMMddHHmmss");
		ts.setTimeZone(TimeZone.getTimeZone("UTC"));
		XdsXml.insertSlot(eo, XdsXml.createSlot(eo, "creationTime", List.of(ts.format(subSet.getSubmissionTime().getTime()))));
		Element list = (Element) first.getParentNode();
		list.insertBefore(eo, first.getNextSibling());

		Element member = XdsXml.create(list, XdsXml.NS_RIM, "Association");
		member.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		member.setAttribute("associationType", "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
		member.setAttribute("sourceObject", parser.getSubSets().get(0).getId().value());
		member.setAttribute("targetObject", id);
		member.appendChild(XdsXml.createSlot(list, "SubmissionSetStatus", List.of("Original")));
		list.appendChild(member);

		Element request = (Element) list.getParentNode().getParentNode();
		if (request != null && XdsXml.NS_XDSB.equals(request.getNamespaceURI()))
		{
			Element document = XdsXml.create(request, XdsXml.NS_XDSB, "Document");
			document.setAttribute("id", id);
			document.appendChild(request.getOwnerDocument().createTextNode(Base64.getEncoder().encodeToString(xml(util.policySet()))));
			request.appendChild(document);
		}
		trans.renewSubmitRqParser();
		XdsDoc doc = trans.submitRequestParser().getDocs().objForID(id);
		doc.addEventCode(useCase, trans.stl());
		trans.stl().info("added XACML policy document " + id + " to the submission");
		return doc;
	}

	private byte[] xml(Element e) throws SException
	{
		try
		{
			StringWriter w = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(e), new StreamResult(w));
			return w.toString().getBytes(StandardCharsets.UTF_8);
		}
		catch (Exception ex)
		{
			throw new SException(SExceptionInfoPAP.InvalidXACMLPolicySet, "unable to serialize the policy set: " + ex.getMessage(), ex);
		}
	}

	/** Points the references to the copied object at the copy; its classifications and identifiers get ids of their own. */
	private static void replaceRefs(Element e, String from, String to)
	{
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			if (from.equals(attrs.item(i).getNodeValue()))
				attrs.item(i).setNodeValue(to);
			else if ("id".equals(attrs.item(i).getNodeName()))
				attrs.item(i).setNodeValue("urn:uuid:" + UUID.randomUUID());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				replaceRefs((Element) n, from, to);
	}

	private List<Element> policies()
	{
		List<Element> l = new ArrayList<>();
		for (Node n = policySet.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "Policy".equals(n.getLocalName()))
				l.add((Element) n);
		return l;
	}

	private Element policy(String id)
	{
		for (Element p : policies())
			if (id.equals(p.getAttribute("PolicyId")))
				return p;
		return null;
	}

	private Element policyNN(String id) throws SException
	{
		Element p = policy(id);
		if (p == null)
			throw new SException(SExceptionInfoPAP.InvalidXACMLPolicySet, "policy " + id + " is not in policy set " + policySet.getAttribute("PolicySetId"),
				handler.handler().buildCfgHierarchyInfo());
		return p;
	}

	private Element addPolicy(Element template, String id, String description)
	{
		Element p = (Element) policySet.getOwnerDocument().importNode(template, true);
		p.setAttribute("PolicyId", id);
		Element dsc = child(p, "Description");
		if (dsc != null && description != null)
			dsc.setTextContent(description);
		policySet.appendChild(p);
		return p;
	}

	private void remove(XdsTransactionInstance trans, String id)
	{
		Element p = policy(id);
		if (p == null)
			trans.stl().warn("policy " + id + " is not in the policy set - nothing to remove");
		else
		{
			policySet.removeChild(p);
			trans.stl().debug("removed policy " + id);
		}
	}

	private void removeHcp(XdsTransactionInstance trans, String id) throws SException
	{
		WrappedSAMLAssertion ass = trans.assertionContainerNN().singleAssertion();
		String org = SAMLAssertionReader.XSPA_ORG_ID.read(ass, true);
		Element p = policyNN(id);
		Set<String> hcps = hcps(p);
		if (!hcps.remove(org))
			trans.stl().warn("HCP " + org + " is not permitted in " + id + " - nothing to remove");
		setHcps(p, hcps);
		trans.stl().debug("removed HCP " + org + " from " + id + ", left " + hcps);
	}

	private static Element child(Element parent, String name)
	{
		List<Element> l = XdsXml.children(parent, NS, name);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The organisation ids that the subject matches below e permit. */
	private static Set<String> hcps(Element e)
	{
		Set<String> hcps = new LinkedHashSet<>();
		NodeList l = e.getElementsByTagNameNS(NS, "SubjectAttributeDesignator");
		for (int i = 0; i < l.getLength(); i++)
		{
			Element d = (Element) l.item(i);
			Element value = child((Element) d.getParentNode(), "AttributeValue");
			if (ORG_ID.equals(d.getAttribute("AttributeId")) && value != null)
				hcps.add(value.getTextContent().trim());
		}
		return hcps;
	}

	/** Writes the permit list as the Subjects of the policy's Target; without any HCP the policy is removed. */
	private void setHcps(Element p, Set<String> hcps)
	{
		if (hcps.isEmpty())
		{
			policySet.removeChild(p);
			return;
		}
		Element target = child(p, "Target");
		if (target == null)
			target = (Element) p.insertBefore(create(p, "Target"), child(p, "Rule"));
		Element subjects = child(target, "Subjects");
		if (subjects != null)
			target.removeChild(subjects);
		subjects = (Element) target.insertBefore(create(p, "Subjects"), target.getFirstChild());
		for (String org : hcps)
		{
			Element match = create(p, "SubjectMatch");
			match.setAttribute("MatchId", "urn:oasis:names:tc:xacml:1.0:function:string-equal");
			Element value = create(p, "AttributeValue");
			value.setAttribute("DataType", STRING);
			value.setTextContent(org);
			Element designator = create(p, "SubjectAttributeDesignator");
			designator.setAttribute("AttributeId", ORG_ID);
			designator.setAttribute("DataType", STRING);
			match.appendChild(value);
			match.appendChild(designator);
			subjects.appendChild(create(p, "Subject")).appendChild(match);
		}
	}

	private static Element create(Element parent, String name)
	{
		return parent.getOwnerDocument().createElementNS(NS, name);
	}
}
