/*
 * Checks one signed SAML 2 assertion and throws a specific SAMLValidationException subtype at the
 * first failed check. validate finds the signing certificate through
 * ValidationCredentialsExtractor, has checkTrusted accept it, verifies the signature with it, and
 * only then runs checkConditions. The map of one-time-use IDs is static, so every instance in the
 * JVM shares it under its lock, and a replay is caught across requests.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.net.URI;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;

import net.shibboleth.utilities.java.support.xml.ElementSupport;

import org.joda.time.DateTime;
import org.opensaml.saml.ext.saml2delrestrict.DelegationRestrictionType;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Condition;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.OneTimeUse;
import org.opensaml.saml.saml2.core.ProxyRestriction;
import org.opensaml.saml.security.impl.SAMLSignatureProfileValidator;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.KeyInfoSupport;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureException;
import org.opensaml.xmlsec.signature.support.SignatureValidator;
import org.w3c.dom.Element;

/**
 * Validates a signed SAML 2 assertion (OpenSAML 3), in this order: a signature is present, it has a
 * KeyInfo, the KeyInfo names a certificate, the certificate is trusted, the signature verifies,
 * NotBefore/NotOnOrAfter hold within the time drift, the audiences match, no unknown condition is
 * present, and a OneTimeUse assertion is not seen twice.
 */
public class AssertionValidator implements SAMLValidator {

	/** IDs of the OneTimeUse assertions already accepted, with the time (millis) they expire */
	private static final Map<String, Long> oneTimeUseIDs = new HashMap<String, Long>();

	private final Assertion assertion;

	public AssertionValidator(Assertion assertion) {
		this.assertion = assertion;
	}

	@Override
	public void validate(Collection<X509Certificate> trusted, int timeDrift, List<URI> audiences) throws SAMLValidationException {
		// With matchAllAudiences true, each expected audience must appear in every audience
		// restriction of the assertion.
		validate(trusted, timeDrift, audiences, true);
	}

	@Override
	public void validate(Collection<X509Certificate> trusted, int timeDrift, List<URI> audiences, boolean matchAllAudiences)
			throws SAMLValidationException {
		String id = assertion.getID();
		Signature signature = assertion.getSignature();
		// A missing signature fails before anything else, so none of the later checks ever run on
		// an unsigned assertion.
		if (signature == null) {
			throw new NoSignatureInSAMLAssertionException("assertion :" + id + " is not signed");
		}
		KeyInfo keyInfo = signature.getKeyInfo();
		if (keyInfo == null) {
			throw new NoKeyInfoInSignatureOfSAMLAssertionException("the signature of assertion :" + id + " has no KeyInfo");
		}
		// Converted once because both the credential extractor and checkTrusted take an array.
		X509Certificate[] trustedCerts = trusted.toArray(new X509Certificate[0]);
		X509Certificate certificate;
		try {
			certificate = new ValidationCredentialsExtractor(assertion, trustedCerts).processKeyInfo(keyInfo).getCertificate();
		} catch (NoValidationCredentialsFoundInKeyInfo e) {
			// Rethrown as it is so that the extractor's own message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			// Any other failure while reading the KeyInfo, such as a bad certificate encoding, is
			// reported as no usable credential.
			throw new NoValidationCredentialsFoundInKeyInfo("unable to read the KeyInfo of assertion :" + id + " - " + e.getMessage(), e);
		}
		// Trust is settled before the signature is verified, so an untrusted key never gets as far
		// as verification.
		checkTrusted(certificate, keyInfo, trustedCerts);
		try {
			// The profile check rejects a signature whose structure the SAML signature profile
			// does not allow, even when the key would verify it.
			new SAMLSignatureProfileValidator().validate(signature);
			SignatureValidator.validate(signature, new BasicX509Credential(certificate));
		} catch (SignatureException e) {
			throw new InvalidSecurityTokenException("the signature of assertion :" + id + " is not valid - " + e.getMessage(), e);
		}
		// Conditions are checked last, so a replayed one-time-use ID is recorded only for an
		// assertion whose signature is valid.
		checkConditions(timeDrift, audiences, matchAllAudiences);
	}

	/**
	 * Trusted is a certificate of the trust store itself, or one whose path (with the other
	 * certificates of the KeyInfo) leads to a certificate of the trust store.
	 */
	private void checkTrusted(X509Certificate certificate, KeyInfo keyInfo, X509Certificate[] trusted)
			throws UnableToFindACertificateInTheTruststoreException {
		Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		for (X509Certificate t : trusted) {
			// A certificate found by its KeyValue is itself taken from the trusted list, so it
			// always returns here.
			if (t.equals(certificate)) {
				return;
			}
			// Each trust-store certificate becomes a PKIX anchor, with no name constraints.
			anchors.add(new TrustAnchor(t, null));
		}
		try {
			List<X509Certificate> path = new ArrayList<X509Certificate>(KeyInfoSupport.getCertificates(keyInfo));
			// The anchors are passed separately, so the path keeps only the KeyInfo certificates
			// that are not in the trust store.
			path.removeAll(Arrays.asList(trusted));
			PKIXParameters parameters = new PKIXParameters(anchors);
			// No CRLs are supplied here, so revocation checking is turned off.
			parameters.setRevocationEnabled(false);
			CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(path), parameters);
		} catch (Exception e) {
			// Every failure lands here: an empty path, a chain that does not reach an anchor, or
			// an unavailable algorithm.
			throw new UnableToFindACertificateInTheTruststoreException("the certificate '" + certificate.getSubjectX500Principal()
					+ "' of assertion :" + assertion.getID() + " is not trusted - " + e.getMessage(), e);
		}
	}

	private void checkConditions(int timeDrift, List<URI> audiences, boolean matchAllAudiences) throws SAMLValidationException {
		String id = assertion.getID();
		Conditions conditions = assertion.getConditions();
		DateTime now = new DateTime();
		// The drift widens the window on both sides. With a drift of 5000 ms and NotBefore at
		// 12:00:03, a request at 12:00:00 passes, because 12:00:05 is not before 12:00:03.
		if (conditions != null && conditions.getNotBefore() != null && now.plusMillis(timeDrift).isBefore(conditions.getNotBefore())) {
			throw new SAMLAssertionNotYetValidException("assertion :" + id + " is valid from " + conditions.getNotBefore());
		}
		// With NotOnOrAfter at 12:00:00 and a drift of 5000 ms, a request at 12:00:04 passes, and
		// one at 12:00:05 fails, because 12:00:00 is not before 12:00:00.
		if (conditions != null && conditions.getNotOnOrAfter() != null && !now.minusMillis(timeDrift).isBefore(conditions.getNotOnOrAfter())) {
			throw new SAMLAssertionExpiredException("assertion :" + id + " expired at " + conditions.getNotOnOrAfter());
		}
		// Each AudienceRestriction gets its own set of audiences, and each set is checked on its
		// own.
		List<Set<String>> restrictionAudiences = new ArrayList<Set<String>>();
		if (conditions != null) {
			for (AudienceRestriction restriction : conditions.getAudienceRestrictions()) {
				Set<String> assertionAudiences = new HashSet<String>();
				for (Audience audience : restriction.getAudiences()) {
					assertionAudiences.add(audience.getAudienceURI());
				}
				restrictionAudiences.add(assertionAudiences);
			}
		}
		if (restrictionAudiences.isEmpty()) {
			// When there is no restriction, one empty set stands in for it. Any non-empty list of
			// expected audiences then fails against it.
			restrictionAudiences.add(new HashSet<String>());
		}
		if (!audiences.isEmpty()) {
			for (Set<String> assertionAudiences : restrictionAudiences) {
				long found = audiences.stream().filter(a -> assertionAudiences.contains(a.toString())).count();
				// Given expected audiences [a, b] and a restriction {a}, found is 1: this fails
				// when all must match and passes when one must.
				if (matchAllAudiences ? found < audiences.size() : found == 0) {
					throw new AudienceRestrictionException("the audiences " + assertionAudiences + " of assertion :" + id + " do not match "
							+ (matchAllAudiences ? "all of " : "one of ") + audiences);
				}
			}
		}
		if (conditions == null) {
			// Without Conditions there is no unknown condition and no OneTimeUse to check.
			return;
		}
		for (Condition condition : conditions.getConditions()) {
			// Only these four condition types are accepted. Any other one that OpenSAML built into
			// an object is refused.
			if (!(condition instanceof AudienceRestriction || condition instanceof OneTimeUse || condition instanceof ProxyRestriction
					|| condition instanceof DelegationRestrictionType)) {
				throw new UnknownConditionsException("unknown condition " + condition.getElementQName() + " in assertion :" + id);
			}
		}
		// OpenSAML leaves a condition of an unknown type out of the object model; its DOM still has it
		if (conditions.getDOM() != null) {
			for (Element element : ElementSupport.getChildElements(conditions.getDOM())) {
				// The DOM nodes are compared by identity, so each child must be the very element
				// behind a known condition object.
				if (conditions.getConditions().stream().noneMatch(c -> c.getDOM() == element)) {
					throw new UnknownConditionsException("unknown condition " + element.getTagName() + " "
							+ element.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type") + " in assertion :" + id);
				}
			}
		}
		if (conditions.getOneTimeUse() != null) {
			// The ID is remembered until NotOnOrAfter plus the drift, the last moment the expiry
			// check could still pass. Without a NotOnOrAfter it is kept forever.
			long expires = conditions.getNotOnOrAfter() != null ? conditions.getNotOnOrAfter().getMillis() + timeDrift : Long.MAX_VALUE;
			synchronized (oneTimeUseIDs) {
				// Expired IDs are purged on each one-time-use check, so the map holds only IDs
				// that could still be replayed.
				oneTimeUseIDs.values().removeIf(t -> t <= now.getMillis());
				// putIfAbsent returns the earlier expiry when the ID is already present, which
				// marks the request as a replay.
				if (oneTimeUseIDs.putIfAbsent(id, expires) != null) {
					throw new RequestIsAReplayException("the one-time-use assertion :" + id + " was already presented");
				}
			}
		}
	}
}
