/*
 * Builds a SAML 2.0 holder-of-key assertion as a DOM element from the certificate and private key
 * given at construction. issueCQ2 fills a SessionContext with issuer, SHA-256 signing settings, a
 * four-hour validity window, audiences, and a subject confirmed by a KeyInfo made from the
 * certificate's modulus and exponent. It then gathers attributes into two lists: project
 * FixedAttribute objects, and OpenSAML Attribute objects built here through createAttribute,
 * createAttributeValue and XSAny elements. AssertionBuilder turns the filled context into the
 * assertion, and getDOM returns it. One OpenSAML builder factory, fetched in the constructor,
 * serves every method.
 */
package com.lanbelor.susi.security.handler.nhin.utils;

import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.saml.assertion.builders.attributes.FixedAttribute;
import com.lanbelor.saml.assertion.builders.attributes.FriendlyName;
import com.lanbelor.saml.assertion.builders.attributes.Name;
import com.lanbelor.saml.assertion.builders.attributes.NameFormat;
import com.lanbelor.saml.assertion.builders.attributes.StringAttribute;
import com.lanbelor.saml.assertion.builders.statements.QNameString;
import com.lanbelor.saml.utils.AttributeValueInfo;
import com.lanbelor.translog.log.msg.STL;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.core.xml.NamespaceManager;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.XSBase64Binary;
import org.opensaml.core.xml.schema.XSBoolean;
import org.opensaml.core.xml.schema.XSBooleanValue;
import org.opensaml.core.xml.schema.XSDateTime;
import org.opensaml.core.xml.schema.XSInteger;
import org.opensaml.core.xml.schema.XSQName;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.XSURI;
import org.opensaml.core.xml.schema.impl.XSAnyBuilder;
import org.opensaml.core.xml.schema.impl.XSBooleanBuilder;
import org.opensaml.core.xml.schema.impl.XSIntegerBuilder;
import org.opensaml.core.xml.schema.impl.XSStringBuilder;
import org.opensaml.core.xml.schema.impl.XSURIBuilder;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.impl.AttributeBuilder;
import org.opensaml.saml.saml2.core.impl.AttributeStatementBuilder;
import org.w3c.dom.Element;

public class CQ_TokenIssuerNoEvidence {

	private STL log;
	/**
	 * Used twice per assertion: handed to the signer settings and turned into the holder-of-key
	 * KeyInfo.
	 */
	private X509Certificate certificate = null;
	private PrivateKey signingKey = null;
	/**
	 * Taken once from the OpenSAML registry and reused for every builder lookup in this class.
	 */
	private XMLObjectBuilderFactory builderFactory;

	/**
	 * Constructor. Initializes the token with the signing credential.
	 * 
	 * @param signingKey
	 * @param logStl
	 */
	public CQ_TokenIssuerNoEvidence(X509Certificate certificate, PrivateKey signingKey, STL logStl) {

		this.certificate = certificate;
		this.signingKey = signingKey;
		log = logStl;

		builderFactory = XMLObjectProviderRegistrySupport.getBuilderFactory();
	}

	/**
	 * Only the key changes; later assertions still use the certificate given at construction for
	 * both the signer and the KeyInfo.
	 */
	public void setSigningKey(PrivateKey key) {
		this.signingKey = key;
	}

	/**
	 * Issues a signed holder-of-key assertion carrying the XSPA subject, organization,
	 * home community, role and purpose of use attributes.
	 * 
	 * @param issuer_name
	 * @param audienceRestrictions
	 * @param subject
	 */
	public Element issueCQ2( String issuer_name,
			List<String> audienceRestrictions, String subject, String home_community_id, String subject_id,
			String xspaRole, String organization, String organization_id) throws Exception {

		// Any failure is printed and then rethrown unchanged, so callers still receive the
		// original exception.
		try {

			SessionContext sessCtx = new SessionContext();

			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			// Signature and digest both use SHA-256; the two settings must be changed together.
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
			sessCtx.setDigestReferenceAlgorithm("http://www.w3.org/2001/04/xmlenc#sha256");
			// The issuer value is used as given, with the unspecified name-id format set just
			// above.
			sessCtx.setIssuerValue(issuer_name);

			// signer basics
			sessCtx.setPrivateKey(signingKey);
			sessCtx.setCertificate(certificate);

			// Validity runs from now for four hours, e.g. issued at 10:00 it is valid until 14:00;
			// now() is read twice, so the end falls a few moments more than four hours after the
			// start.
			sessCtx.setNotBefore(DateTime.now());
			sessCtx.setNotOnOrAfter(DateTime.now().plusHours(4));

			// Each audience is copied in order; an empty list adds none and a null list throws
			// before any assertion is built.
			for (int i = 0; i < audienceRestrictions.size(); i++)
				sessCtx.getAudienceRestrictionList().add(audienceRestrictions.get(i));

			// Authentication and confirm basics
			sessCtx.setAuthenticationContextClassRef(
					URI.create("urn:oasis:names:tc:SAML:2.0:ac:classes:Password"));
			// The authentication instant is taken in UTC, while the validity window above uses the
			// default time zone.
			sessCtx.setAuthInstant(DateTime.now(DateTimeZone.UTC));
			// Every assertion from this method carries the same fixed session index.
			sessCtx.setSessionIndex("123456");

			com.lanbelor.saml.assertion.builders.DefaultSAMLSigner signer =
					new com.lanbelor.saml.assertion.builders.DefaultSAMLSigner();

			// The KeyInfo holds the certificate's public key as modulus and exponent, which the
			// holder-of-key confirmation below points to.
			org.opensaml.xmlsec.signature.KeyInfo hokModulusExp =
					signer.generateKeyInfoHoKModulusExponent(certificate);

			sessCtx.setSubject(subject);
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName"));

			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:holder-of-key");

			// The KeyInfo becomes the subject confirmation content, tying the subject to the
			// certificate's key.
			sessCtx.setSubjectConfirmation_xmlObjs(Arrays.asList((XMLObject) hokModulusExp));

			AttributeBuilder attributeBuilder =
					(AttributeBuilder) builderFactory.getBuilder(Attribute.DEFAULT_ELEMENT_NAME);

			XSAnyBuilder xsAnyBuilder = (XSAnyBuilder) builderFactory.getBuilder(XSAny.TYPE_NAME);

			// Project attributes go here and raw OpenSAML attributes go in the next list; both are
			// handed to the context before the assertion is built.
			LinkedList<com.lanbelor.saml.assertion.builders.attributes.Attribute> attributeList =
					new LinkedList<com.lanbelor.saml.assertion.builders.attributes.Attribute>();
			LinkedList<Attribute> attributeOpenSaml = new LinkedList<Attribute>();

			// With XSString.TYPE_NAME this yields an XSString; if subject_id is null it yields
			// null, and createAttribute then skips that element, so the subject ID attribute has
			// no value.
			XMLObject xspaSubject = this.createAttributeValue(new AttributeValueInfo(subject_id, XSString.TYPE_NAME));

			// Arguments go friendly name, name format, then name, in that order.
			Attribute xspaSubjectObject = this.createAttribute(attributeBuilder, "XSPA Subject ID",
					"urn:oasis:names:tc:SAML:2.0:attrname-format:uri",
					"urn:oasis:names:tc:xspa:1.0:subject:subject-id", new XMLObject[] {xspaSubject});

			attributeOpenSaml.add(xspaSubjectObject);

			// Organization and organization ID are added even when their values are null;
			// StringAttribute receives them as given.
			FixedAttribute xspaOrganization = new FixedAttribute(
					new Name("urn:oasis:names:tc:xspa:1.0:subject:organization"),
					new FriendlyName("XSPA Organization"),
					new NameFormat("urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute(organization));
			attributeList.add(xspaOrganization);

			FixedAttribute xspaOrganizationID = new FixedAttribute(
					new Name("urn:oasis:names:tc:xspa:1.0:subject:organization-id"),
					new FriendlyName("XSPA Organization ID"),
					new NameFormat("urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute(organization_id));
			attributeList.add(xspaOrganizationID);

			// Add the XCA homeCommunityId assertion attribute

			if (home_community_id != null) {

				// add the XCA home community id
				FixedAttribute xcaHomeCommunityID = new FixedAttribute(
						new Name("urn:ihe:iti:xca:2010:homeCommunityId"),
						new FriendlyName("XCA Home Community ID"),
						new NameFormat("urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
						new StringAttribute(home_community_id));
				// Both home community attributes carry the same id under two names; with a null id
				// neither is added.
				attributeList.add(xcaHomeCommunityID);

				// add the NHIN home community ID
				FixedAttribute nhinXcaHomeCommunityID =
						new FixedAttribute(new Name("urn:nhin:names:saml:homeCommunityId"),
								new FriendlyName("NHIN XCA Home Community ID"),
								new NameFormat("urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
								new StringAttribute(home_community_id));
				attributeList.add(nhinXcaHomeCommunityID);
			}

			new QNameString(
					new QName("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi"), "CE");

			// Builds an hl7:Role element whose coded content is carried entirely in attributes set
			// below.
			org.opensaml.core.xml.schema.XSAny role =
					xsAnyBuilder.buildObject("urn:hl7-org:v3", "Role", "hl7");

			NamespaceManager
					.generateAttributeID(
							new QName("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi"));


			// The xsi:type attribute is added as a plain unknown attribute with the prefixed value
			// hl7:CE.
			role.getUnknownAttributes().put(
					new QName("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi"), "hl7:CE");


			// Only the code comes from the caller; codeSystem, codeSystemName and displayName are
			// fixed strings, so displayName is the same whatever code is passed.
			role.getUnknownAttributes().put(new QName("code"), xspaRole);

			role.getUnknownAttributes().put(new QName("codeSystem"), "2.16.840.1.113883.6.96");
			role.getUnknownAttributes().put(new QName("codeSystemName"), "SNOMED_CT");
			role.getUnknownAttributes().put(new QName("displayName"), "Medical Doctor");


			// The Role element must sit as a child inside a saml:AttributeValue wrapper, so a
			// second XSAny is built for that wrapper.
			org.opensaml.core.xml.schema.XSAny roleAttributeValue =
					xsAnyBuilder.buildObject(
							AttributeValue.DEFAULT_ELEMENT_NAME);

			roleAttributeValue.getUnknownXMLObjects().add(role);

			// Unlike the subject ID attribute, this one gets only a name, with no friendly name or
			// name format.
			Attribute subjRole = (Attribute) builderFactory.getBuilder(Attribute.DEFAULT_ELEMENT_NAME)
					.buildObject(Attribute.DEFAULT_ELEMENT_NAME);

			subjRole.setName("urn:oasis:names:tc:xacml:2.0:subject:role");
			subjRole.getAttributeValues().add(roleAttributeValue);
			attributeOpenSaml.add(subjRole);

			// Purpose of use takes no input: every assertion claims the same fixed TREATMENT code.
			org.opensaml.core.xml.schema.XSAny pou =
					xsAnyBuilder.buildObject("urn:hl7-org:v3", "PurposeOfUse", "hl7");

			pou.getUnknownAttributes().put(
					new QName("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi"), "hl7:CE");

			pou.getUnknownAttributes().put(new QName("code"), "TREATMENT");
			pou.getUnknownAttributes().put(new QName("codeSystem"), "2.16.840.1.113883.3.18.7.1");
			pou.getUnknownAttributes().put(new QName("codeSystemName"), "nhin-purpose");
			pou.getUnknownAttributes().put(new QName("displayName"), "Treatment");

			org.opensaml.core.xml.schema.XSAny pouAttributeValue =
					xsAnyBuilder.buildObject(
							AttributeValue.DEFAULT_ELEMENT_NAME);

			pouAttributeValue.getUnknownXMLObjects().add(pou);

			Attribute subjPou = (Attribute) builderFactory.getBuilder(Attribute.DEFAULT_ELEMENT_NAME)
					.buildObject(Attribute.DEFAULT_ELEMENT_NAME);

			subjPou.setName("urn:oasis:names:tc:xspa:1.0:subject:purposeofuse");
			subjPou.getAttributeValues().add(pouAttributeValue);
			attributeOpenSaml.add(subjPou);

			// Both lists are handed over only after all attributes are in them.
			sessCtx.setAttributeList(attributeList);
			sessCtx.setAttributeOpenSamlList(attributeOpenSaml);

			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);

			// The ID is replaced before getDOM is called; the leading underscore keeps it a valid
			// XML ID, since a UUID may start with a digit.
			assertionBuilder.getAssertion().setID("_" + java.util.UUID.randomUUID().toString());

			return assertionBuilder.getDOM();

		} catch (Exception ex) {
			// The stack trace is printed before rethrowing.
			ex.printStackTrace();
			throw (ex);
		}
	}

	/**
	 * Creates an empty attribute statement.
	 */
	public AttributeStatement createAttributeStatementObject()
			throws GeneralSAMLException {

		AttributeStatementBuilder asb =
				(AttributeStatementBuilder) builderFactory
						.getBuilder(AttributeStatement.DEFAULT_ELEMENT_NAME);

		// A missing builder becomes a GeneralSAMLException.
		if (asb == null) {
			throw new GeneralSAMLException("No builder for object found: AttributeStatement");
		}
		// The statement is returned empty; callers must add any attributes themselves.
		AttributeStatement statement = asb.buildObject();

		return statement;
	}

	/**
	 * Sets the three names, then adds each value that is one of seven XML schema types; any other
	 * object, including null, is skipped, so an empty array yields an attribute with no values.
	 */
	public Attribute createAttribute(AttributeBuilder ab, String friendlyName,
			String nameFormat, String name, Object[] value) throws GeneralSAMLException {

		if (ab == null) {
			throw new GeneralSAMLException("No attribute builder passed");
		}
		// A null array is rejected, but null elements inside it are only skipped by the loop.
		if (value == null) {
			throw new GeneralSAMLException("No value passed");
		}

		Attribute attribute = ab.buildObject();

		attribute.setFriendlyName(friendlyName);
		attribute.setName(name);
		attribute.setNameFormat(nameFormat);

		// Each value is checked against every type in turn.
		for (int i = 0; i < value.length; i++) {
			if (value[i] instanceof XSString)
				attribute.getAttributeValues().add((XSString) value[i]);

			if (value[i] instanceof org.opensaml.core.xml.schema.XSAny)
				attribute.getAttributeValues().add((org.opensaml.core.xml.schema.XSAny) value[i]);

			if (value[i] instanceof XSBase64Binary)
				attribute.getAttributeValues().add((XSBase64Binary) value[i]);

			if (value[i] instanceof XSInteger)
				attribute.getAttributeValues().add((XSInteger) value[i]);

			if (value[i] instanceof XSQName)
				attribute.getAttributeValues().add((XSQName) value[i]);

			if (value[i] instanceof XSURI)
				attribute.getAttributeValues().add((XSURI) value[i]);

			if (value[i] instanceof XSDateTime)
				attribute.getAttributeValues().add((XSDateTime) value[i]);
		}

		return attribute;
	}




	/**
	 * This creates the AttributeValue object type used in SAML 2.0 attribute elements in assertions.
	 * The data type of the AttributeValue will be constructed based on the passed parameter
	 * typeName. Notice that the only difference between the creation of the different data type
	 * formats that can be used for signaling an AttributeValue in its XML form is the use of
	 * different OpenSAML
	 * builders and classes, this is not be confused with the type attribute of the AttributeValue
	 * XML Element. Any attribute of the AttributeValue element (including the type attribute) must
	 * be added later in the code.
	 * 
	 * @param attributeValueInfo
	 *            with data type and value.
	 * @return XMLObject of the data type.
	 */
	@SuppressWarnings("unused")
	protected XMLObject createAttributeValue(AttributeValueInfo attributeValueInfo) {
		// Stays null when the info, its value or its type name is null, or when the type is none
		// of the five handled below.
		XMLObject result = null;

		if (attributeValueInfo != null) {
			String value = attributeValueInfo.getValue();
			QName typeName = attributeValueInfo.getTypeName();

			if (value != null && typeName != null) {
				// StringAttributeValue
				if (XSString.TYPE_NAME == typeName) {
					XSStringBuilder builder =
							(XSStringBuilder) builderFactory.getBuilder(XSString.TYPE_NAME);
					XSString attributeValue =
							builder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, typeName);

					attributeValue.setValue(value);

					result = attributeValue;
				}
				// URIAttributeValue
				else if (XSURI.TYPE_NAME == typeName) {
					XSURIBuilder builder =
							(XSURIBuilder) builderFactory.getBuilder(XSURI.TYPE_NAME);
					XSURI attributeValue =
							builder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, typeName);

					attributeValue.setValue(value);

					result = attributeValue;
				}
				// AnyAttributeValue
				else if (org.opensaml.core.xml.schema.XSAny.TYPE_NAME == typeName) {
					XSAnyBuilder builder =
							(XSAnyBuilder) builderFactory.getBuilder(org.opensaml.core.xml.schema.XSAny.TYPE_NAME);


					org.opensaml.core.xml.schema.XSAny attributeValue =
							builder.buildObject(
									AttributeValue.DEFAULT_ELEMENT_NAME, typeName);

					// For the any type the value is stored as text content, not as a typed value.
					attributeValue.setTextContent(value);

					result = attributeValue;
				}
				// IntegerAttributeValue
				else if (XSInteger.TYPE_NAME == typeName) {

					XSIntegerBuilder builder =
							(XSIntegerBuilder) builderFactory.getBuilder(XSInteger.TYPE_NAME);
					XSInteger attributeValue =
							builder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, typeName);

					// The string is parsed as a decimal int, e.g. "42" gives 42, while "4x" throws
					// NumberFormatException out of this method.
					attributeValue.setValue(Integer.valueOf(value));

					result = attributeValue;
				}
				// BooleanAttributeValue
				else if (XSBoolean.TYPE_NAME == typeName) {

					XSBooleanBuilder builder =
							(XSBooleanBuilder) builderFactory.getBuilder(XSBoolean.TYPE_NAME);
					XSBoolean attributeValue =
							builder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME,
									typeName);

					// Boolean.valueOf gives true only for "true" in any letter case, e.g. "TRUE"
					// is true and "yes" is false; the false flag makes it print as true or false,
					// not 1 or 0.
					attributeValue.setValue(new XSBooleanValue(Boolean.valueOf(value), false));

					result = attributeValue;
				}
			}
		}

		return result;
	}


}
