/*
 * Holds, as a mutable bean, every value AssertionBuilder reads, so it must be filled before the
 * builder is constructed; the builder reads it again when it re-signs. The list getters hand out
 * the stored lists themselves, so entries can be added through them, and the list setters store
 * the given list without copying it. The defaults give an RSA-SHA256 signature with a SHA-256
 * digest, a bearer subject confirmation and no proxy restriction. With the defaults, KeyInfo holds
 * the certificate but no key name, key value or X509 details.
 */
package com.lanbelor.saml.assertion.builders;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.xmlsec.signature.support.SignatureConstants;

import com.lanbelor.saml.assertion.builders.attributes.Attribute;

/**
 * What the {@link AssertionBuilder} puts into an assertion: subject, issuer, conditions, authentication,
 * delegation, attributes, and the key, certificates and algorithms it is signed with. A value left null
 * leaves its element out.
 */
public class SessionContext {

	/**
	 * AssertionBuilder turns each entry into an OpenSAML attribute and calls isEmpty on both
	 * lists, so neither may be null.
	 */
	private List<Attribute> attributeList = new ArrayList<Attribute>();
	private List<org.opensaml.saml.saml2.core.Attribute> attributeOpenSamlList = new ArrayList<org.opensaml.saml.saml2.core.Attribute>();

	/**
	 * Algorithm URIs from SignatureConstants; the signature algorithm has to suit the private key
	 * type, for example an RSA URI for an RSA key.
	 */
	private String signatureAlgorithm = SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256;
	private String digestReferenceAlgorithm = SignatureConstants.ALGO_ID_DIGEST_SHA256;
	/**
	 * Index 0 is the signing certificate, and signing fails while the list is empty.
	 */
	private List<X509Certificate> certificates = new ArrayList<X509Certificate>();
	/**
	 * Must pair with certificates.get(0) to form the signing credential.
	 */
	private PrivateKey privateKey;
	/**
	 * Each flag adds one kind of item to the signature's KeyInfo next to the certificate, which is
	 * always written.
	 */
	private boolean useDetailsInKeyInfo = false;
	private boolean useKeyNamesInKeyInfo = false;
	private boolean useKeyValuesInKeyInfo = false;

	private DateTime notBefore;
	private DateTime notOnOrAfter;
	/**
	 * No setter: audiences are added through the getter's live list, and each URI becomes one
	 * Audience.
	 */
	private List<String> audienceRestrictionList = new ArrayList<String>();
	/**
	 * A ProxyRestriction is written only when this is true; the count alone has no effect.
	 */
	private boolean proxyRestriction = false;
	/**
	 * Passed to the element unchanged, with no range check.
	 */
	private int proxyRestrictionCount = 0;

	/**
	 * Null means the assertion gets no AuthnStatement.
	 */
	private DateTime authnInstant;
	private URI authMethod;
	/**
	 * Written as the AuthnContextClassRef through toString, and only when authnInstant is set.
	 */
	private URI authenticationContextClassRef;
	private String sessionIndex;

	private String subject;
	/**
	 * Written as the NameID Format through toString, and only when subject is set.
	 */
	private URI subjectFormat;
	/**
	 * Bearer by default, so a Subject normally carries one SubjectConfirmation; setting null
	 * removes that element entirely.
	 */
	private String subjectConfirmationMethod = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
	/**
	 * AssertionBuilder accepts null or empty here and then writes no SubjectConfirmationData.
	 */
	private List<XMLObject> subjectConfirmation_xmlObjs = new ArrayList<XMLObject>();

	/**
	 * The delegation group is used only when delegationNameID is set; the other three are then
	 * copied as they are, null included.
	 */
	private String delegationNameID;
	private String delegationNameIDFormat;
	private String delegationConfirmationMethod;
	private DateTime delegationInstant;

	/**
	 * Copied to the Issuer element field by field, without checks.
	 */
	private String issuerValue;
	private String issuerFormat;
	private String issuerNameQualifier;
	private String issuerSPNameQualifier;
	private String issuerSPProvidedId;

	public List<Attribute> getAttributeList() {
		return attributeList;
	}

	/**
	 * Stored by reference, so later changes to the caller's list show up here.
	 */
	public void setAttributeList(List<Attribute> attributeList) {
		this.attributeList = attributeList;
	}

	public List<org.opensaml.saml.saml2.core.Attribute> getAttributeOpenSamlList() {
		return attributeOpenSamlList;
	}

	/** Attributes already built with OpenSAML, added after those of the attribute list. */
	public void setAttributeOpenSamlList(List<org.opensaml.saml.saml2.core.Attribute> attributeOpenSamlList) {
		this.attributeOpenSamlList = attributeOpenSamlList;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public String getDigestReferenceAlgorithm() {
		return digestReferenceAlgorithm;
	}

	public void setDigestReferenceAlgorithm(String digestReferenceAlgorithm) {
		this.digestReferenceAlgorithm = digestReferenceAlgorithm;
	}

	/** The signing certificate first, then the rest of its chain. */
	public List<X509Certificate> getCertificates() {
		return certificates;
	}

	/**
	 * Stored as given; the order must keep the signing certificate first.
	 */
	public void setCertificates(List<X509Certificate> certificates) {
		this.certificates = certificates;
	}

	public void setCertificate(X509Certificate certificate) {
		// Replaces any earlier chain with a new mutable one-element list; List.of throws
		// NullPointerException for a null certificate.
		this.certificates = new ArrayList<X509Certificate>(List.of(certificate));
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/** KeyInfo with the X509 subject name and issuer/serial of the signing certificate. */
	public boolean isUseDetailsInKeyInfo() {
		return useDetailsInKeyInfo;
	}

	public void setUseDetailsInKeyInfo(boolean useDetailsInKeyInfo) {
		this.useDetailsInKeyInfo = useDetailsInKeyInfo;
	}

	/** KeyInfo with the subject DN of the signing certificate as KeyName. */
	public boolean isUseKeyNamesInKeyInfo() {
		return useKeyNamesInKeyInfo;
	}

	public void setUseKeyNamesInKeyInfo(boolean useKeyNamesInKeyInfo) {
		this.useKeyNamesInKeyInfo = useKeyNamesInKeyInfo;
	}

	/** KeyInfo with the public key as KeyValue. */
	public boolean isUseKeyValuesInKeyInfo() {
		return useKeyValuesInKeyInfo;
	}

	public void setUseKeyValuesInKeyInfo(boolean useKeyValuesInKeyInfo) {
		this.useKeyValuesInKeyInfo = useKeyValuesInKeyInfo;
	}

	public DateTime getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(DateTime notBefore) {
		this.notBefore = notBefore;
	}

	public DateTime getNotOnOrAfter() {
		return notOnOrAfter;
	}

	public void setNotOnOrAfter(DateTime notOnOrAfter) {
		this.notOnOrAfter = notOnOrAfter;
	}

	public List<String> getAudienceRestrictionList() {
		return audienceRestrictionList;
	}

	public boolean isProxyRestriction() {
		return proxyRestriction;
	}

	public void setProxyRestriction(boolean proxyRestriction) {
		this.proxyRestriction = proxyRestriction;
	}

	public int getProxyRestrictionCount() {
		return proxyRestrictionCount;
	}

	public void setProxyRestrictionCount(int proxyRestrictionCount) {
		this.proxyRestrictionCount = proxyRestrictionCount;
	}

	public DateTime getAuthnInstant() {
		return authnInstant;
	}

	/** The instant of the authentication statement; an assertion has one only when it is set. */
	public void setAuthInstant(DateTime authnInstant) throws GeneralSAMLException {
		// Rejects null, so an authentication instant, once set, cannot be cleared through this
		// setter.
		if (authnInstant == null)
			throw new GeneralSAMLException("no authentication instant given");
		this.authnInstant = authnInstant;
	}

	/** The authentication method, written as the AuthnContextDeclRef. */
	public URI getAuthMethod() {
		return authMethod;
	}

	public void setAuthnMethod(URI authMethod) {
		this.authMethod = authMethod;
	}

	public URI getAuthenticationContextClassRef() {
		return authenticationContextClassRef;
	}

	public void setAuthenticationContextClassRef(URI authenticationContextClassRef) {
		this.authenticationContextClassRef = authenticationContextClassRef;
	}

	public String getSessionIndex() {
		return sessionIndex;
	}

	public void setSessionIndex(String sessionIndex) {
		this.sessionIndex = sessionIndex;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public URI getSubjectFormat() {
		return subjectFormat;
	}

	public void setSubjectFormat(URI subjectFormat) {
		this.subjectFormat = subjectFormat;
	}

	public String getSubjectConfirmationMethod() {
		return subjectConfirmationMethod;
	}

	public void setSubjectConfirmationMethod(String subjectConfirmationMethod) {
		this.subjectConfirmationMethod = subjectConfirmationMethod;
	}

	/** The content of the SubjectConfirmationData (e.g. the KeyInfo of a holder-of-key confirmation). */
	public List<XMLObject> getSubjectConfirmation_xmlObjs() {
		return subjectConfirmation_xmlObjs;
	}

	public void setSubjectConfirmation_xmlObjs(List<XMLObject> subjectConfirmation_xmlObjs) {
		this.subjectConfirmation_xmlObjs = subjectConfirmation_xmlObjs;
	}

	/** The NameID of the Delegate in a DelegationRestriction condition; no delegation when null. */
	public String getDelegationNameID() {
		return delegationNameID;
	}

	public void setDelegationNameID(String delegationNameID) {
		this.delegationNameID = delegationNameID;
	}

	public String getDelegationNameIDFormat() {
		return delegationNameIDFormat;
	}

	public void setDelegationNameIDFormat(String delegationNameIDFormat) {
		this.delegationNameIDFormat = delegationNameIDFormat;
	}

	public String getDelegationConfirmationMethod() {
		return delegationConfirmationMethod;
	}

	public void setDelegationConfirmationMethod(String delegationConfirmationMethod) {
		this.delegationConfirmationMethod = delegationConfirmationMethod;
	}

	public DateTime getDelegationInstant() {
		return delegationInstant;
	}

	public void setDelegationInstant(DateTime delegationInstant) {
		this.delegationInstant = delegationInstant;
	}

	public String getIssuerValue() {
		return issuerValue;
	}

	public void setIssuerValue(String issuerValue) {
		this.issuerValue = issuerValue;
	}

	public String getIssuerFormat() {
		return issuerFormat;
	}

	public void setIssuerFormat(String issuerFormat) {
		this.issuerFormat = issuerFormat;
	}

	public String getIssuerNameQualifier() {
		return issuerNameQualifier;
	}

	public void setIssuerNameQualifier(String issuerNameQualifier) {
		this.issuerNameQualifier = issuerNameQualifier;
	}

	public String getIssuerSPNameQualifier() {
		return issuerSPNameQualifier;
	}

	public void setIssuerSPNameQualifier(String issuerSPNameQualifier) {
		this.issuerSPNameQualifier = issuerSPNameQualifier;
	}

	public String getIssuerSPProvidedId() {
		return issuerSPProvidedId;
	}

	public void setIssuerSPProvidedId(String issuerSPProvidedId) {
		this.issuerSPProvidedId = issuerSPProvidedId;
	}
}
