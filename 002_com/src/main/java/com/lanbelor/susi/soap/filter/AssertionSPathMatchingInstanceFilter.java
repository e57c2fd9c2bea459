package com.lanbelor.susi.soap.filter;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.soap.SusiSoapTransactionData;

import jakarta.xml.soap.SOAPHeader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Element SPathFilterSAMLMatch: passes a SOAP request when the SPath of attribute "path", taken
 * below the first SAML 2.0 assertion of the SOAP header, selects at least one node.
 */
public class AssertionSPathMatchingInstanceFilter extends SPathMatchingInstanceFilter {
	private static final long serialVersionUID = 1L;

	public static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	@Override
	protected String pathPrefix() {
		return "saml2:Assertion[@xmlns:saml2='" + SAML2_NS + "']/";
	}

	@Override
	protected Element root(SusiSoapTransactionData data) throws SException {
		SOAPHeader header = data.soapRqHeader();
		NodeList l = header == null ? null : header.getElementsByTagNameNS(SAML2_NS, "Assertion");
		return l == null || l.getLength() == 0 ? null : (Element) l.item(0);
	}
}
