/*
 * Assembles a SAML 2.0 assertion entirely inside the constructor from the values of a
 * SessionContext, and signs it before the constructor returns, so callers only read the result
 * through getAssertion or getDOM. Each private part builder reads the shared ctx and returns one
 * element, which the constructor attaches to the assertion. The authentication and attribute
 * statements are attached only when the context holds data for them. Signing comes last so that
 * the enveloped signature digests the finished assertion, and getDOM can run sign again with the
 * same context.
 */
package com.lanbelor.saml.assertion.builders;

import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.common.SAMLObjectContentReference;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.ext.saml2delrestrict.Delegate;
import org.opensaml.saml.ext.saml2delrestrict.DelegationRestrictionType;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnContextDeclRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.Condition;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.KeyInfoConfirmationDataType;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.ProxyRestriction;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;
import org.w3c.dom.Element;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.attributes.Attribute;
import com.lanbelor.saml.assertion.builders.attributes.SAMLGenerationException;

/**
 * Builds a SAML 2 assertion from a {@link SessionContext} and signs it (enveloped signature over the
 * assertion ID, exclusive c14n) with the context's key; the KeyInfo holds the certificate (the chain
 * when there are several), and as configured the key name, key value and X509 details.
 */
public class AssertionBuilder {

	/**
	 * Kept after construction because a later re-sign from getDOM reads the key, certificates and
	 * algorithms from it again.
	 */
	private final SessionContext ctx;
	/**
	 * The one assertion this builder makes; getAssertion hands out this object itself.
	 */
	private final Assertion assertion;

	public AssertionBuilder(SessionContext ctx) throws GeneralSAMLException {
		SAML2Utilities.init();
		this.ctx = ctx;
		assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		// an XML ID must not start with a digit
		assertion.setID("_" + UUID.randomUUID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		// The issue instant is the moment of construction in UTC, not of signing; a later re-sign
		// keeps it.
		assertion.setIssueInstant(new DateTime(DateTimeZone.UTC));
		assertion.setIssuer(issuer());
		assertion.setSubject(subject());
		// May set null, because conditions() returns null when it has nothing to hold, which
		// leaves the Conditions element out.
		assertion.setConditions(conditions());
		// The authentication instant gates the whole AuthnStatement; class ref, decl ref and
		// session index are ignored while it is null.
		if (ctx.getAuthnInstant() != null)
			assertion.getAuthnStatements().add(authnStatement());
		// Both attribute lists share one AttributeStatement, which is added only if at least one
		// list has an entry.
		if (!ctx.getAttributeList().isEmpty() || !ctx.getAttributeOpenSamlList().isEmpty())
			assertion.getAttributeStatements().add(attributeStatement());
		sign();
	}

	/** The signed assertion. */
	public Assertion getAssertion() {
		return assertion;
	}

	/** The DOM of the signed assertion; an assertion changed since it was signed (a new ID) is signed again. */
	public Element getDOM() throws GeneralSAMLException {
		if (assertion.getDOM() == null)
			sign();
		return assertion.getDOM();
	}

	@SuppressWarnings("unchecked")
	private static <T extends XMLObject> T build(QName elementName) {
		// The cast is unchecked, so the caller's target type must match the element name, or the
		// mismatch surfaces as a ClassCastException at the assignment.
		return (T) XMLObjectSupport.buildXMLObject(elementName);
	}

	private Issuer issuer() {
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(ctx.getIssuerValue());
		issuer.setFormat(ctx.getIssuerFormat());
		issuer.setNameQualifier(ctx.getIssuerNameQualifier());
		issuer.setSPNameQualifier(ctx.getIssuerSPNameQualifier());
		issuer.setSPProvidedID(ctx.getIssuerSPProvidedId());
		return issuer;
	}

	private Subject subject() {
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		// Without a subject value the Subject has no NameID; the format is copied only when set,
		// through the URI's string form.
		if (ctx.getSubject() != null) {
			NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
			nameID.setValue(ctx.getSubject());
			if (ctx.getSubjectFormat() != null)
				nameID.setFormat(ctx.getSubjectFormat().toString());
			subject.setNameID(nameID);
		}
		if (ctx.getSubjectConfirmationMethod() != null) {
			SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
			confirmation.setMethod(ctx.getSubjectConfirmationMethod());
			if (ctx.getSubjectConfirmation_xmlObjs() != null && !ctx.getSubjectConfirmation_xmlObjs().isEmpty()) {
				// Built under the plain SubjectConfirmationData name with the
				// KeyInfoConfirmationDataType xsi:type, and only when the context list is non-null
				// and non-empty; the list's objects go in as arbitrary children.
				SubjectConfirmationData data = (SubjectConfirmationData) XMLObjectSupport.getBuilder(KeyInfoConfirmationDataType.TYPE_NAME)
						.buildObject(SubjectConfirmationData.DEFAULT_ELEMENT_NAME, KeyInfoConfirmationDataType.TYPE_NAME);
				data.getUnknownXMLObjects().addAll(ctx.getSubjectConfirmation_xmlObjs());
				confirmation.setSubjectConfirmationData(data);
			}
			subject.getSubjectConfirmations().add(confirmation);
		}
		return subject;
	}

	/** Null when there is no condition. */
	private Conditions conditions() {
		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(ctx.getNotBefore());
		conditions.setNotOnOrAfter(ctx.getNotOnOrAfter());
		// All audience URIs go into a single AudienceRestriction, in list order.
		if (!ctx.getAudienceRestrictionList().isEmpty()) {
			AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
			for (String uri : ctx.getAudienceRestrictionList()) {
				Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
				audience.setAudienceURI(uri);
				restriction.getAudiences().add(audience);
			}
			conditions.getAudienceRestrictions().add(restriction);
		}
		if (ctx.isProxyRestriction()) {
			ProxyRestriction proxy = build(ProxyRestriction.DEFAULT_ELEMENT_NAME);
			proxy.setProxyCount(ctx.getProxyRestrictionCount());
			conditions.getConditions().add(proxy);
		}
		if (ctx.getDelegationNameID() != null) {
			NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
			nameID.setValue(ctx.getDelegationNameID());
			nameID.setFormat(ctx.getDelegationNameIDFormat());
			Delegate delegate = build(Delegate.DEFAULT_ELEMENT_NAME);
			delegate.setNameID(nameID);
			delegate.setConfirmationMethod(ctx.getDelegationConfirmationMethod());
			delegate.setDelegationInstant(ctx.getDelegationInstant());
			// Built under the generic Condition element name with the DelegationRestrictionType
			// xsi:type, which is how this extension condition sits inside Conditions.
			DelegationRestrictionType delegation = (DelegationRestrictionType) XMLObjectSupport.getBuilder(DelegationRestrictionType.TYPE_NAME)
					.buildObject(Condition.DEFAULT_ELEMENT_NAME, DelegationRestrictionType.TYPE_NAME);
			delegation.getDelegates().add(delegate);
			conditions.getConditions().add(delegation);
		}
		// Null only when neither time bound is set and the condition list is empty.
		if (conditions.getNotBefore() == null && conditions.getNotOnOrAfter() == null && conditions.getConditions().isEmpty())
			return null;
		return conditions;
	}

	private AuthnStatement authnStatement() {
		AuthnStatement statement = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
		statement.setAuthnInstant(ctx.getAuthnInstant());
		statement.setSessionIndex(ctx.getSessionIndex());
		// The AuthnContext is always attached, even when both references are null and it stays
		// empty.
		AuthnContext context = build(AuthnContext.DEFAULT_ELEMENT_NAME);
		if (ctx.getAuthenticationContextClassRef() != null) {
			AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
			classRef.setAuthnContextClassRef(ctx.getAuthenticationContextClassRef().toString());
			context.setAuthnContextClassRef(classRef);
		}
		if (ctx.getAuthMethod() != null) {
			AuthnContextDeclRef declRef = build(AuthnContextDeclRef.DEFAULT_ELEMENT_NAME);
			declRef.setAuthnContextDeclRef(ctx.getAuthMethod().toString());
			context.setAuthnContextDeclRef(declRef);
		}
		statement.setAuthnContext(context);
		return statement;
	}

	private AttributeStatement attributeStatement() throws GeneralSAMLException {
		AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		try {
			// Attributes are built in list order; the first SAMLGenerationException aborts the
			// whole statement and is rethrown wrapped with its message.
			for (Attribute attribute : ctx.getAttributeList())
				statement.getAttributes().add(attribute.build());
		} catch (SAMLGenerationException e) {
			throw new GeneralSAMLException("unable to create attribute :" + e.getMessage(), e);
		}
		// Pre-built OpenSAML attributes come after the built ones and are added unchanged.
		statement.getAttributes().addAll(ctx.getAttributeOpenSamlList());
		return statement;
	}

	private void sign() throws GeneralSAMLException {
		try {
			// The first certificate is the signing one and pairs with the private key; an empty
			// list fails here with an IndexOutOfBoundsException, which the catch below wraps.
			BasicX509Credential credential = new BasicX509Credential(ctx.getCertificates().get(0), ctx.getPrivateKey());
			credential.setEntityCertificateChain(ctx.getCertificates());
			X509KeyInfoGeneratorFactory keyInfo = new X509KeyInfoGeneratorFactory();
			keyInfo.setEmitEntityCertificate(true);
			// The chain is written only for two or more certificates. For example, a leaf plus one
			// CA gives size 2, so both go into KeyInfo, while a lone certificate appears just as
			// the entity certificate.
			keyInfo.setEmitEntityCertificateChain(ctx.getCertificates().size() > 1);
			keyInfo.setEmitSubjectDNAsKeyName(ctx.isUseKeyNamesInKeyInfo());
			keyInfo.setEmitPublicKeyValue(ctx.isUseKeyValuesInKeyInfo());
			keyInfo.setEmitX509SubjectName(ctx.isUseDetailsInKeyInfo());
			keyInfo.setEmitX509IssuerSerial(ctx.isUseDetailsInKeyInfo());

			// A new Signature is made on each call and replaces any earlier one on the assertion.
			Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
			signature.setSigningCredential(credential);
			signature.setSignatureAlgorithm(ctx.getSignatureAlgorithm());
			signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
			signature.setKeyInfo(keyInfo.newInstance().generate(credential));
			assertion.setSignature(signature);
			// Adds the enveloped reference to the assertion's ID when the signature has none yet;
			// the digest algorithm is then set from the context.
			if (signature.getContentReferences().isEmpty())
				signature.getContentReferences().add(new SAMLObjectContentReference(assertion));
			((SAMLObjectContentReference) signature.getContentReferences().get(0)).setDigestAlgorithm(ctx.getDigestReferenceAlgorithm());

			// Marshalling must come before signObject, which computes the digest and signature
			// value over the DOM this call creates.
			XMLObjectSupport.marshall(assertion);
			Signer.signObject(signature);
		} catch (Exception e) {
			// Any exception from building the credential or KeyInfo, from marshalling or from
			// signing becomes a GeneralSAMLException that names the assertion ID.
			throw new GeneralSAMLException("unable to sign assertion " + assertion.getID() + " :" + e.getMessage(), e);
		}
	}
}
