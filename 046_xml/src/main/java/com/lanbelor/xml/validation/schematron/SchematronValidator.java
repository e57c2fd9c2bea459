package com.lanbelor.xml.validation.schematron;

import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.validation.schematron.svrl.ActivePattern;
import com.lanbelor.xml.validation.schematron.svrl.DiagnosticReference;
import com.lanbelor.xml.validation.schematron.svrl.FailedAssert;
import com.lanbelor.xml.validation.schematron.svrl.FiredRule;
import com.lanbelor.xml.validation.schematron.svrl.SchematronOutput;
import com.lanbelor.xml.xpath.XMLNamespaceResolver;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * ISO Schematron with XPath 2.0 (Saxon): includes, ns, let (schema, pattern and rule level),
 * patterns, rules (the first rule of a pattern whose context matches a node takes it), abstract
 * rules with extends, asserts with name, value-of and diagnostics. Reports, phases and abstract
 * patterns are not evaluated. The result is SVRL.
 */
public class SchematronValidator {

	private static final Set<String> SCH = Set.of("http://purl.oclc.org/dsdl/schematron", "http://www.ascc.net/xml/schematron");

	private final Element schema;
	private final XMLNamespaceResolver ns = new XMLNamespaceResolver();
	private final Map<String, Element> abstractRules = new HashMap<>(), diagnostics = new HashMap<>();

	/** baseDir resolves the schematron's includes. */
	public SchematronValidator(Document schematron, String baseDir) throws IOException, ParserConfigurationException, SAXException, TransformerException {
		schema = schematron.getDocumentElement();
		include(schema, new CustomerURIResolver(baseDir), null);
		ns.put("xs", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		for (Element e : all(schema, "ns"))
			ns.put(e.getAttribute("prefix"), e.getAttribute("uri"));
		for (Element e : all(schema, "rule"))
			if ("true".equals(e.getAttribute("abstract")))
				abstractRules.put(e.getAttribute("id"), e);
		for (Element e : all(schema, "diagnostic"))
			diagnostics.put(e.getAttribute("id"), e);
	}

	public SchematronOutput validate(Document doc) throws XPathExpressionException {
		SchematronOutput out = new SchematronOutput();
		Map<String, Object> vars = new HashMap<>();
		XPath xp = new net.sf.saxon.xpath.XPathFactoryImpl().newXPath();
		xp.setNamespaceContext(ns);
		xp.setXPathVariableResolver(q -> vars.get(q.getLocalPart()));
		lets(xp, schema, doc, vars);
		for (Element pattern : all(schema, "pattern")) {
			if ("true".equals(pattern.getAttribute("abstract")) || pattern.hasAttribute("is-a"))
				continue;
			out.getActivePatternAndFiredRuleAndFailedAssert().add(new ActivePattern(attr(pattern, "id"), attr(pattern, "name")));
			Map<String, Object> patternVars = new HashMap<>(vars);
			lets(xp, pattern, doc, vars);
			Set<Node> taken = Collections.newSetFromMap(new IdentityHashMap<>());
			for (Element rule : children(pattern, "rule")) {
				if ("true".equals(rule.getAttribute("abstract")))
					continue;
				List<Node> nodes = nodes(xp.evaluate("//(" + rule.getAttribute("context") + ")", doc, XPathConstants.NODESET));
				for (Node n : nodes) {
					if (!taken.add(n))
						continue;
					out.getActivePatternAndFiredRuleAndFailedAssert().add(new FiredRule(attr(rule, "id"), rule.getAttribute("context")));
					Map<String, Object> saved = new HashMap<>(vars);
					check(xp, rule, n, vars, out);
					vars.clear();
					vars.putAll(saved);
				}
			}
			vars.clear();
			vars.putAll(patternVars);
		}
		return out;
	}

	private void check(XPath xp, Element rule, Node n, Map<String, Object> vars, SchematronOutput out) throws XPathExpressionException {
		for (Element e : children(rule, null))
			if (e.getLocalName().equals("let"))
				vars.put(e.getAttribute("name"), value(xp, e.getAttribute("value"), n));
			else if (e.getLocalName().equals("extends") && abstractRules.containsKey(e.getAttribute("rule")))
				check(xp, abstractRules.get(e.getAttribute("rule")), n, vars, out);
			else if (e.getLocalName().equals("assert") && !(Boolean) xp.evaluate(e.getAttribute("test"), n, XPathConstants.BOOLEAN)) {
				FailedAssert f = new FailedAssert(attr(e, "id"), attr(e, "flag"), location(n), e.getAttribute("test"), text(xp, e, n));
				for (String d : e.getAttribute("diagnostics").trim().split("\\s+"))
					if (diagnostics.containsKey(d))
						f.getDiagnosticReference().add(new DiagnosticReference(d, text(xp, diagnostics.get(d), n)));
				out.getActivePatternAndFiredRuleAndFailedAssert().add(f);
			}
	}

	private void lets(XPath xp, Element parent, Node ctx, Map<String, Object> vars) throws XPathExpressionException {
		for (Element let : children(parent, "let"))
			vars.put(let.getAttribute("name"), value(xp, let.getAttribute("value"), ctx));
	}

	/** The value of expr as nodes, boolean, number or string, so that a variable keeps its type. */
	private static Object value(XPath xp, String expr, Node ctx) throws XPathExpressionException {
		String e = "(" + expr + ")";
		if ((Boolean) xp.evaluate(e + " instance of node()*", ctx, XPathConstants.BOOLEAN))
			return xp.evaluate(expr, ctx, XPathConstants.NODESET);
		if ((Boolean) xp.evaluate(e + " instance of xs:boolean", ctx, XPathConstants.BOOLEAN))
			return xp.evaluate(expr, ctx, XPathConstants.BOOLEAN);
		if ((Boolean) xp.evaluate(e + " instance of xs:decimal or " + e + " instance of xs:double or " + e + " instance of xs:float", ctx, XPathConstants.BOOLEAN))
			return xp.evaluate(expr, ctx, XPathConstants.NUMBER);
		return xp.evaluate("string-join(for $i in " + e + " return string($i), ' ')", ctx, XPathConstants.STRING);
	}

	/** The message of an assert or diagnostic, with name and value-of filled in, spaces normalized. */
	private String text(XPath xp, Element msg, Node ctx) throws XPathExpressionException {
		StringBuilder sb = new StringBuilder();
		for (Node c = msg.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && SCH.contains(c.getNamespaceURI()) && c.getLocalName().equals("value-of"))
				sb.append(xp.evaluate(((Element) c).getAttribute("select"), ctx, XPathConstants.STRING));
			else if (c instanceof Element && SCH.contains(c.getNamespaceURI()) && c.getLocalName().equals("name"))
				sb.append(xp.evaluate("name(" + (((Element) c).hasAttribute("path") ? ((Element) c).getAttribute("path") : ".") + ")", ctx, XPathConstants.STRING));
			else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE || c instanceof Element)
				sb.append(c.getTextContent());
		return sb.toString().trim().replaceAll("\\s+", " ");
	}

	/** XPath of n, e.g. /ClinicalDocument[1]/recordTarget[1]/@typeCode. */
	private static String location(Node n) {
		if (n instanceof Attr)
			return location(((Attr) n).getOwnerElement()) + "/@" + n.getNodeName();
		if (!(n instanceof Element))
			return n.getParentNode() == null ? "/" : location(n.getParentNode()) + "/node()";
		int i = 1;
		for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling())
			if (s instanceof Element && s.getNodeName().equals(n.getNodeName()))
				i++;
		Node p = n.getParentNode();
		return (p instanceof Element ? location(p) : "") + "/" + n.getNodeName() + "[" + i + "]";
	}

	/** Replaces each sch:include by the root element of the file it names, recursively. */
	private static void include(Element root, CustomerURIResolver resolver, String base) throws TransformerException, IOException, SAXException, ParserConfigurationException {
		for (Element inc : all(root, "include")) {
			String uri = resolver.resolve(inc.getAttribute("href"), base).getSystemId();
			Element e = (Element) root.getOwnerDocument().importNode(new XmlReader().read(new File(URI.create(uri))).getDocumentElement(), true);
			inc.getParentNode().replaceChild(e, inc);
			include(e, resolver, uri);
		}
	}

	private static List<Element> all(Element root, String localName) {
		List<Element> l = new ArrayList<>();
		for (String n : SCH) {
			org.w3c.dom.NodeList nl = root.getElementsByTagNameNS(n, localName);
			for (int i = 0; i < nl.getLength(); i++)
				l.add((Element) nl.item(i));
		}
		return l;
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> l = new ArrayList<>();
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && SCH.contains(c.getNamespaceURI()) && (localName == null || localName.equals(c.getLocalName())))
				l.add((Element) c);
		return l;
	}

	private static List<Node> nodes(Object nodeList) {
		org.w3c.dom.NodeList nl = (org.w3c.dom.NodeList) nodeList;
		List<Node> l = new ArrayList<>();
		for (int i = 0; i < nl.getLength(); i++)
			l.add(nl.item(i));
		return l;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
