package com.lanbelor.xml.xpath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Prefix to namespace bindings for XPath. Known from the start: xml, xsi, v2 (HL7 v2 XML), hl7
 * (HL7 v3), saml2, soap (SOAP 1.2 envelope); put adds or replaces bindings.
 */
public class XMLNamespaceResolver implements NamespaceContext {

	private final Map<String, String> map = new HashMap<>();

	public XMLNamespaceResolver() {
		put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
		put("xsi", XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
		put("v2", "urn:hl7-org:v2xml");
		put("hl7", "urn:hl7-org:v3");
		put("saml2", "urn:oasis:names:tc:SAML:2.0:assertion");
		put("soap", "http://www.w3.org/2003/05/soap-envelope");
	}

	public void put(String prefix, String uri) {
		map.put(prefix, uri);
	}

	@Override
	public String getNamespaceURI(String prefix) {
		return map.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
	}

	@Override
	public String getPrefix(String uri) {
		return map.entrySet().stream().filter(e -> e.getValue().equals(uri)).map(Map.Entry::getKey).findFirst().orElse(null);
	}

	@Override
	public Iterator<String> getPrefixes(String uri) {
		return map.entrySet().stream().filter(e -> e.getValue().equals(uri)).map(Map.Entry::getKey).iterator();
	}
}
