package com.lanbelor.saml;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.Unmarshaller;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.XSURI;
import org.opensaml.core.xml.util.AttributeMap;
import org.opensaml.saml.ext.saml2delrestrict.Delegate;
import org.opensaml.saml.ext.saml2delrestrict.DelegationRestrictionType;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Condition;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.soap.wsaddressing.EndpointReferenceType;
import org.opensaml.soap.wspolicy.AppliesTo;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponse;
import org.w3c.dom.Element;

import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.saml.assertion.builders.NullValueSAMLException;
import com.lanbelor.saml.utils.AttributeValueInfo;

/**
 * Reading and writing SAML 2 assertions on OpenSAML 3 (initialized once, on first use) and the values
 * of their XSPA / IHE XUA / ELGA attributes.
 */
public final class SAML2Utilities {

	private static final String XSPA_SUBJECT = "urn:oasis:names:tc:xspa:1.0:subject:subject-id";
	private static final String ORGANIZATION = "urn:oasis:names:tc:xspa:1.0:subject:organization";
	private static final String ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";
	private static final String PURPOSE_OF_USE = "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse";
	private static final String ORGANIZATION_ID = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";
	private static final String RESOURCE_ID = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";
	private static final String LOCAL_ORGANISATION_ID = "urn:elga:bes:2013:local-organisation-id";

	private static boolean initialized = false;

	private SAML2Utilities() {
	}

	/** Initializes OpenSAML once (builders, marshallers, XML security). */
	public static synchronized void init() throws GeneralSAMLException {
		if (!initialized) {
			try {
				InitializationService.initialize();
			} catch (Exception e) {
				throw new GeneralSAMLException("unable to initialize OpenSAML :" + e.getMessage(), e);
			}
			initialized = true;
		}
	}

	/**
	 * The SAML object of a DOM element (an Assertion for a saml2:Assertion element).
	 */
	public static XMLObject fromElement(Element element) throws GeneralSAMLException {
		init();
		Unmarshaller unmarshaller = XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(element);
		if (unmarshaller == null)
			throw new GeneralSAMLException("no unmarshaller for element {" + element.getNamespaceURI() + "}" + element.getLocalName());
		try {
			return unmarshaller.unmarshall(element);
		} catch (Exception e) {
			throw new GeneralSAMLException("unable to unmarshall {" + element.getNamespaceURI() + "}" + element.getLocalName() + " :" + e.getMessage(), e);
		}
	}

	/**
	 * The DOM element of an assertion (the one it was read from, if any).
	 */
	public static Element toElement(Assertion assertion) throws GeneralSAMLException {
		init();
		Marshaller marshaller = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(assertion);
		if (marshaller == null)
			throw new GeneralSAMLException("no marshaller for the assertion");
		try {
			return marshaller.marshall(assertion);
		} catch (Exception e) {
			throw new GeneralSAMLException("unable to marshall assertion " + assertion.getID() + " :" + e.getMessage(), e);
		}
	}

	/**
	 * The first attribute of that name in the assertion's attribute statements; null when there is
	 * none and it is not required.
	 */
	public static Attribute getAttribute(String name, Assertion assertion, boolean required) throws GeneralSAMLException {
		for (AttributeStatement statement : assertion.getAttributeStatements()) {
			for (Attribute attribute : statement.getAttributes()) {
				if (name.equals(attribute.getName()))
					return attribute;
			}
		}
		if (required)
			throw new NullValueSAMLException("no attribute " + name + " in assertion " + assertion.getID());
		return null;
	}

	/** The first attribute of that name; NullValueSAMLException when there is none. */
	public static Attribute getAttribute(String name, Assertion assertion) throws GeneralSAMLException {
		return getAttribute(name, assertion, true);
	}

	/**
	 * The first value of the attribute with its type: the text of a string, URI or any value (the
	 * code of a coded value); null for no attribute or no value.
	 */
	public static AttributeValueInfo getAttributeValue(Attribute attribute) throws GeneralSAMLException {
		if (attribute == null || attribute.getAttributeValues().isEmpty())
			return null;
		XMLObject value = attribute.getAttributeValues().get(0);
		if (value instanceof XSString)
			return new AttributeValueInfo(((XSString) value).getValue(), XSString.TYPE_NAME);
		if (value instanceof XSURI)
			return new AttributeValueInfo(((XSURI) value).getValue(), XSURI.TYPE_NAME);
		if (!(value instanceof XSAny))
			throw new GeneralSAMLException("attribute " + attribute.getName() + " is of type " + value.getClass().getName());
		AttributeMap coded = codedAttributes(value);
		return new AttributeValueInfo(coded == null ? ((XSAny) value).getTextContent() : coded.get(new QName("code")), XSAny.TYPE_NAME);
	}

	/** The XSPA subject (the user's name). */
	public static String getXSPASubject(Assertion assertion) throws GeneralSAMLException {
		return stringValue(XSPA_SUBJECT, assertion);
	}

	/** The XSPA organization (its name). */
	public static String getOrganization(Assertion assertion) throws GeneralSAMLException {
		return stringValue(ORGANIZATION, assertion);
	}

	/** The user for an audit record: the XSPA subject, else the subject's NameID. */
	public static String getUserNameForAudit(Assertion assertion) throws GeneralSAMLException {
		if (getAttribute(XSPA_SUBJECT, assertion, false) != null)
			return getXSPASubject(assertion);
		if (assertion.getSubject() == null || assertion.getSubject().getNameID() == null)
			throw new NullValueSAMLException("no XSPA subject and no subject NameID in assertion " + assertion.getID());
		return assertion.getSubject().getNameID().getValue();
	}

	/** A DER or PEM encoded X.509 certificate. */
	public static X509Certificate readX509(InputStream in) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	/**
	 * The endpoint of the community a token of a WS-Trust response is for: the address of the
	 * wsa:EndpointReference in its wsp:AppliesTo; null when there is none.
	 */
	public static String getCommunityEndpoint(RequestSecurityTokenResponse rstr) {
		for (XMLObject appliesTo : rstr.getUnknownXMLObjects(AppliesTo.ELEMENT_NAME)) {
			for (XMLObject reference : ((AppliesTo) appliesTo).getUnknownXMLObjects()) {
				if (reference instanceof EndpointReferenceType && ((EndpointReferenceType) reference).getAddress() != null)
					return ((EndpointReferenceType) reference).getAddress().getValue();
			}
		}
		return null;
	}

	/** The role code: the code of the HL7 CE value (Role) of the XACML role attribute. */
	public static String getRole(Assertion assertion) throws GeneralSAMLException {
		return codedValue(ROLE, "code", assertion);
	}

	/** The code system of the role. */
	public static String getRoleSchema(Assertion assertion) throws GeneralSAMLException {
		return codedValue(ROLE, "codeSystem", assertion);
	}

	/** The display name of the role. */
	public static String getRoleDisplay(Assertion assertion) throws GeneralSAMLException {
		return codedValue(ROLE, "displayName", assertion);
	}

	/** The purpose of use code: the code of the HL7 CE value (PurposeOfUse) of the XSPA attribute. */
	public static String getPurposeOfUse(Assertion assertion) throws GeneralSAMLException {
		return codedValue(PURPOSE_OF_USE, "code", assertion);
	}

	public static String getOrganizationID(Assertion assertion) throws GeneralSAMLException {
		return stringValue(ORGANIZATION_ID, assertion);
	}

	/** The XACML resource id (the patient id of XSPA / IHE XUA). */
	public static String getResourceID(Assertion assertion) throws GeneralSAMLException {
		return stringValue(RESOURCE_ID, assertion);
	}

	public static String getLocalOrganisationID(Assertion assertion) throws GeneralSAMLException {
		return stringValue(LOCAL_ORGANISATION_ID, assertion);
	}

	/**
	 * The class reference of the first authentication statement that has one; null when none has.
	 */
	public static String getAuthnContextClassRef(Assertion assertion) throws GeneralSAMLException {
		for (AuthnStatement statement : assertion.getAuthnStatements()) {
			if (statement.getAuthnContext() != null && statement.getAuthnContext().getAuthnContextClassRef() != null)
				return statement.getAuthnContext().getAuthnContextClassRef().getAuthnContextClassRef();
		}
		return null;
	}

	/** The SPProvidedID of the subject's NameID; null when there is none. */
	public static String getSubjectSPProvidedIDValue(Subject subject) throws GeneralSAMLException {
		return subject.getNameID() == null ? null : subject.getNameID().getSPProvidedID();
	}

	/**
	 * The first Delegate of the assertion's delegation restriction condition.
	 */
	public static DelegateNameID getDelegateNameID(Assertion assertion) throws GeneralSAMLException {
		if (assertion.getConditions() != null) {
			for (Condition condition : assertion.getConditions().getConditions()) {
				if (condition instanceof DelegationRestrictionType && !((DelegationRestrictionType) condition).getDelegates().isEmpty())
					return new DelegateNameID(((DelegationRestrictionType) condition).getDelegates().get(0));
			}
		}
		throw new NullValueSAMLException("no Delegate in the conditions of assertion " + assertion.getID());
	}

	/** A Delegate of a delegation restriction: its confirmation method, instant and NameID. */
	public static final class DelegateNameID {
		private final Delegate delegate;

		DelegateNameID(Delegate delegate) {
			this.delegate = delegate;
		}

		public String getConfirmationMethod() {
			return delegate.getConfirmationMethod();
		}

		public DateTime getDelegationInstant() {
			return delegate.getDelegationInstant();
		}

		public NameID getNameid() {
			return delegate.getNameID();
		}
	}

	/** The first value of the attribute; NullValueSAMLException when the attribute or its value is missing. */
	private static XMLObject firstValue(String name, Assertion assertion) throws GeneralSAMLException {
		List<XMLObject> values = getAttribute(name, assertion, true).getAttributeValues();
		if (values.isEmpty())
			throw new NullValueSAMLException("attribute " + name + " has no value in assertion " + assertion.getID());
		return values.get(0);
	}

	private static String stringValue(String name, Assertion assertion) throws GeneralSAMLException {
		XMLObject value = firstValue(name, assertion);
		String text = null;
		if (value instanceof XSString)
			text = ((XSString) value).getValue();
		else if (value instanceof XSURI)
			text = ((XSURI) value).getValue();
		else if (value instanceof XSAny)
			text = ((XSAny) value).getTextContent();
		else
			throw new GeneralSAMLException("attribute " + name + " is of type " + value.getClass().getName());
		if (text == null || text.isBlank())
			throw new NullValueSAMLException("attribute " + name + " has no value in assertion " + assertion.getID());
		return text.trim();
	}

	/**
	 * An attribute (code, codeSystem, displayName) of the coded element (HL7 CE) inside the
	 * attribute's first value.
	 */
	private static String codedValue(String name, String codeAttribute, Assertion assertion) throws GeneralSAMLException {
		AttributeMap attributes = codedAttributes(firstValue(name, assertion));
		if (attributes == null)
			throw new NullValueSAMLException("attribute " + name + " holds no coded value in assertion " + assertion.getID());
		for (QName attribute : attributes.keySet()) {
			if (codeAttribute.equals(attribute.getLocalPart()))
				return attributes.get(attribute);
		}
		throw new NullValueSAMLException("coded value of attribute " + name + " has no " + codeAttribute + " in assertion " + assertion.getID());
	}

	/** The attributes of the coded element (HL7 CE) inside an attribute value; null when it holds none. */
	private static AttributeMap codedAttributes(XMLObject value) {
		if (!(value instanceof XSAny) || ((XSAny) value).getUnknownXMLObjects().isEmpty()
				|| !(((XSAny) value).getUnknownXMLObjects().get(0) instanceof XSAny))
			return null;
		return ((XSAny) ((XSAny) value).getUnknownXMLObjects().get(0)).getUnknownAttributes();
	}
}
