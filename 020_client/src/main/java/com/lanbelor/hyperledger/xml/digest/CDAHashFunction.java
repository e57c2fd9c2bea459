package com.lanbelor.hyperledger.xml.digest;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The digests of a CDA document: of the whole document and of each section of its structured body (in document order), each
 * as {@link XMLHashFunction} computes it.
 */
public class CDAHashFunction extends XMLHashFunction {

	private static final String HL7 = "urn:hl7-org:v3";

	public CDAHashFunction(PrivateKey privateKey, X509Certificate cert) {
		super(privateKey, cert);
	}

	/** the digests of the sections ClinicalDocument/component/structuredBody/component/section */
	public List<String> getSectionHash(Element root) throws Exception {
		List<String> ret = new ArrayList<>();
		for (Element component : children(root, "component"))
			for (Element body : children(component, "structuredBody"))
				for (Element bodyComponent : children(body, "component"))
					for (Element section : children(bodyComponent, "section"))
						ret.add(signedDigest(section));
		return ret;
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> ret = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && HL7.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
				ret.add((Element) n);
		return ret;
	}
}
