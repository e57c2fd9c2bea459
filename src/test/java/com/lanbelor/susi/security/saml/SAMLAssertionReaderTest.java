/*
 * Checks that SAMLAssertionReader finds values in a SAML 2.0 assertion built from text and wrapped
 * as a WrappedSAMLAssertion. Each test fills the attribute statement of one template, reads keys
 * by name and checks the value. It also checks that a read with the required flag set throws an
 * SException when the value is absent.
 */
package com.lanbelor.susi.security.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STLSysOut;

/**
 * SAMLAssertionReader on an XSPA assertion element, read into OpenSAML 3 by SAML2Utilities.
 */
class SAMLAssertionReaderTest {

	/**
	 * Template for the assertion. The %s slot takes the attribute XML, and the subject's NameID
	 * carries SPProvidedID "sp1", which the first test reads back.
	 */
	static final String ASSERTION = "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_a1\" IssueInstant=\"2024-01-01T10:00:00Z\" Version=\"2.0\">"
			+ "<saml:Issuer>urn:idp</saml:Issuer><saml:Subject><saml:NameID SPProvidedID=\"sp1\">doc</saml:NameID></saml:Subject>"
			+ "<saml:AttributeStatement>%s</saml:AttributeStatement></saml:Assertion>";
	/**
	 * The role value is an HL7 CE element whose code and displayName attributes are both read. The
	 * organization id is a plain text value.
	 */
	static final String ATTRIBUTES = "<saml:Attribute Name=\"urn:oasis:names:tc:xacml:2.0:subject:role\"><saml:AttributeValue>"
			+ "<Role xmlns=\"urn:hl7-org:v3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"CE\" code=\"112247003\" codeSystem=\"2.16.840.1.113883.6.96\" displayName=\"Medical doctor\"/>"
			+ "</saml:AttributeValue></saml:Attribute>"
			+ "<saml:Attribute Name=\"urn:oasis:names:tc:xspa:1.0:subject:organization-id\"><saml:AttributeValue>urn:oid:1.2.3</saml:AttributeValue></saml:Attribute>";

	static WrappedSAMLAssertion wrap(String attributes) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The assertion uses the saml: prefix, so the parser must resolve prefixes to namespace
		// URIs before the element is wrapped.
		dbf.setNamespaceAware(true);
		Element elem = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(String.format(ASSERTION, attributes).getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		return new WrappedSAMLAssertion(elem, new STLSysOut());
	}

	@Test
	void readsRoleOrganisationAndSubjectFromTheAssertion() throws Exception {
		WrappedSAMLAssertion a = wrap(ATTRIBUTES);
		assertEquals("112247003", SAMLAssertionReader.readString("XSPARole", a, true));
		// Appending "@displayName" to the full attribute name selects that attribute of the role
		// element, where "XSPARole" gave its code.
		assertEquals("Medical doctor", SAMLAssertionReader.readString("urn:oasis:names:tc:xacml:2.0:subject:role@displayName", a, true));
		assertEquals("urn:oid:1.2.3", SAMLAssertionReader.readString("XSPAOrganizationID", a, true));
		assertEquals("sp1", SAMLAssertionReader.readString("SPProvidedID", a, true));
	}

	@Test
	void anAssertionWithoutRoleHasNone() throws Exception {
		WrappedSAMLAssertion a = wrap("");
		// With an empty attribute statement, reads with the required flag false return null
		// instead of failing.
		assertNull(SAMLAssertionReader.readString("XSPARole", a, false));
		assertNull(SAMLAssertionReader.readString("XSPAOrganizationID", a, false));
	}

	@Test
	void missingSubjectConfirmationAndConditionsAreAbsentAndFailARequiredRead() throws Exception {
		WrappedSAMLAssertion a = wrap(ATTRIBUTES);
		assertNull(SAMLAssertionReader.readObject("AudienceRestriction", a, false));
		// A read that is not required returns without throwing even though the assertion has no
		// subject confirmation. Its result is not checked.
		SAMLAssertionReader.readObject("SubjectConfMethod", a, false);
		assertThrows(SException.class, () -> SAMLAssertionReader.readObject("SubjectConfMethod", a, true));
	}
}
