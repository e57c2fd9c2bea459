/*
 * Reads named values out of a SAML 2 assertion through a registry of reader objects, each
 * extracting one item such as a subject field, a condition, a signature algorithm or an attribute
 * value. Every reader is an AssertionReader whose readValueInt does the extraction, while read
 * wraps it with a per-assertion cache and the required check. READER_TAGS maps enum names,
 * attribute names and aliases to readers; GenericSingleStringAttributeReader constructors fill it
 * as the static fields are initialized, and the static block adds the rest afterwards. readObject
 * and readString look a key up there and fall back to a generic attribute reader, while
 * getPolicyStatement separately collects XACML policy elements from the assertion DOM.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.saml.assertion.builders.NullValueSAMLException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.XSBase64Binary;
import org.opensaml.core.xml.schema.XSBoolean;
import org.opensaml.core.xml.schema.XSDateTime;
import org.opensaml.core.xml.schema.XSInteger;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.XSURI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SAMLAssertionReader {

	/**
	 * The private constructor blocks instances; everything here is reached through static fields
	 * and methods.
	 */
	private SAMLAssertionReader() {
	}

	/**
	 * Each constant's name() is used as a reader key, a registry key or both, so renaming a
	 * constant changes which string callers must pass to readObject and readString. NotOnOrAfter,
	 * NotBefore and IssuerDate name readers that the registry never maps, so those strings do not
	 * reach their readers through readObject.
	 */
	public enum SAMLAssertionReaderTags {
		PAT_Kontaktbestaetigung_Qualitaet,
		SPProvidedID,
		VP_Vertragspartnernummer,
		PAT_Patientenversicherungsnummer,
		BesInitCommunityName,
		BesRspCommunityName,
		BesRspCommunityID,
		XcaCommunity,
		BPKGH,
		SubjectNameIDValue,
		SubjectNameIDFormat,
		SubjectConfMethod,
		AudienceRestriction,
		IssuerFormat,
		IssuerValue,
		AuthnInstant,
		AuthnContextClassRef,
		SignatureAlgorithm,
		CanonicalizationMethod,
		DigestAlgorithm,
		XSPARole,
		XSPARoleDisplay,
		XSPASubject,
		XSPAPurposeOfUse,
		XSPAOrganizationID,
		XSPAOrganizationName,
		XSPAPatientID,
		BeSLocalOrgID,
		BeSOidIssuingAuth,
		MOAPvpVersion,
		MOAPrincipalName,
		MOAGivenName,
		MOABirthDate,
		MOABPK,
		MOAEidCitizenQaaLevel,
		MOAEidIssuingNation,
		MOAEidSectorForIdentifier,
		MOAMandateType,
		MOAMandateFullMandate,
		MOAMandatNaturalPersonBirthday,
		MOAMandatNaturalPersonBPK,
		MOAMandatNaturalPersonFamilyName,
		MOAMandatNaturalPersonGivenName,
		MOAMandatReferenceValue,
		ATTR_GENERIC,
		NotOnOrAfter,
		NotBefore,
		IssuerDate,
		DelegateConfMethod,
		DelegateInstant,
		DelegateNameIDFormat,
		DelegateNameIDValue,
		ATTR_GENERIC_SINGLE_STRING;
	}

	/**
	 * The registry must be declared above every reader field, because static initializers run in
	 * textual order and GenericSingleStringAttributeReader constructors put into this map; moving
	 * it lower would leave it null while those constructors run.
	 */
	private static final Map<String, AssertionReader<?>> READER_TAGS = new HashMap<String, SAMLAssertionReader.AssertionReader<?>>();

	/**
	 * Base for all readers, with A as the value type the reader produces (String, DateTime, a List
	 * or Object). Subclasses supply readValueInt, and read adds caching and the required rule on
	 * top of it.
	 */
	public abstract static class AssertionReader<A> {

		/**
		 * Reads with the reader's own key as the attribute key, so the cache key is the key
		 * repeated twice, for example "IssuerValueIssuerValue".
		 */
		public A read(final WrappedSAMLAssertion wAssertion, final boolean required) throws SException {
			return read(wAssertion, required, this.key);
		}

		/**
		 * Results are cached per assertion in the map from raederCache(), and a known absence is
		 * stored as a NullObject so it is not read again. A required read fails when the value is
		 * null or an empty List, whether it came from the cache or from a fresh read. The
		 * unchecked cast holds because a cache key is only ever written by the reader whose key()
		 * forms its prefix.
		 */
		@SuppressWarnings("unchecked")
		public A read(final WrappedSAMLAssertion wAssertion, final boolean required, final String attrKey)
				throws SException {
			// The alias is part of the key, so one reader reached under different names caches
			// each name separately: XSPA_ROLE read as "XSPARole" stores under its URN key plus
			// "XSPARole", and read as "...role@code" it stores under the URN plus that alias.
			final String cacheKey = key() + attrKey;
			A obj = (A) wAssertion.raederCache().get(cacheKey);
			if (obj != null) {
				// A cached empty List counts as missing only when required; a non-required caller
				// gets the empty List back unchanged.
				if (obj instanceof NullObject
						|| (required && obj instanceof List && ( (List<?>) obj ).size() == 0)) {
					if (required) {
						throw new InternalExternalException(new SException(
								SExceptionInfoWSSE.RequiredSAMLAttributeNotFound, "(" + this.name + "/" + attrKey
										+ ")", "SAMLAssertionReader/" + wAssertion.type() + "/"
										+ wAssertion.assertionID()), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
					}
					// Reached only for a cached NullObject on a non-required read, turning the
					// marker back into null for the caller.
					return null;
				}
				return obj;
			}
			try {
				// Any Throwable is caught so that runtime failures inside a reader, such as a
				// NullPointerException from a missing element, still surface as an invalid-token
				// error naming the reader, the assertion type and the assertion ID.
				obj = readValueInt(wAssertion, attrKey);
			} catch (Throwable e) {
				if (e instanceof SException) {
					// An SException passes through unchanged, so a reader's own error code is kept
					// instead of being replaced by the generic one below.
					throw (SException) e;
				}
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "(" + this.name + "/" + attrKey
								+ ")", "SAMLAssertionReader/" + wAssertion.type() + "/" + wAssertion.assertionID()
								+ " Error :" + e.getMessage(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
			// This check runs before caching, so a required miss stores nothing and the next call
			// runs readValueInt again; a non-required miss does store the NullObject, and any
			// later required call then fails straight from the cache.
			if (required && ( obj == null || (obj instanceof List && ( (List<?>) obj ).size() == 0) )) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.RequiredSAMLAttributeNotFound, "(" + this.name + "/" + attrKey + ")",
						"SAMLAssertionReader/" + wAssertion.type() + "/" + wAssertion.assertionID()),
						SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
			// Locking on the cache map together with the containsKey test makes the first value
			// stored for a key win when two threads read at once. The losing thread still returns
			// its own freshly read value, which is not the one kept in the cache.
			synchronized (wAssertion.raederCache()) {
				if (!wAssertion.raederCache().containsKey(cacheKey)) {
					if (obj != null) {
						wAssertion.raederCache().put(cacheKey, obj);
					} else {
						wAssertion.raederCache().put(cacheKey, new NullObject());
					}
				}
			}
			return obj;
		}

		/**
		 * Must return null when the item is absent; List readers return an empty list when the
		 * container exists but holds nothing. The second argument is the caller's alias or
		 * attribute name, which most readers ignore.
		 */
		abstract A readValueInt(final WrappedSAMLAssertion wAssertion, final String attrKey) throws SException;

		/**
		 * Cache-key prefix and default attribute key for read(wAssertion, required).
		 */
		private String key = null;
		/**
		 * Used only in error messages here, and as a second registry key in
		 * GenericSingleStringAttributeReader.
		 */
		private String name = null;

		/**
		 * Key and name are the same string, which suits readers keyed by an enum name.
		 */
		private AssertionReader(final String key) {
			super();
			this.key = key;
			this.name = key;
		}

		/**
		 * Used where the key is an attribute name or a distinct cache prefix and the name is the
		 * readable label.
		 */
		private AssertionReader(final String key, final String name) {
			super();
			this.key = key;
			this.name = name;
		}

		public String key() {
			return this.key;
		}

		public String name() {
			return this.name;
		}

	}

	/**
	 * Cache marker meaning "read before, nothing found". A fresh instance is created per cache
	 * entry, and it is recognized by instanceof only, never by identity.
	 */
	private static class NullObject {
		public NullObject() {
		}
	}

	/**
	 * Reads one attribute, named by its key, expecting at most one value, and returns it as a
	 * String. Each instance registers itself while the class initializes.
	 */
	public static class GenericSingleStringAttributeReader extends AssertionReader<String> {
		public GenericSingleStringAttributeReader(final String attributeKey, final String name) {
			super(attributeKey, name);
			// A duplicate key throws from inside static field initialization, so the whole class
			// would fail to initialize; each attribute key and name may be used by one such reader
			// only.
			if (READER_TAGS.containsKey(attributeKey)) {
				throw new RuntimeException("READER_TAGS KEY duplication :" + attributeKey);
			}
			READER_TAGS.put(attributeKey, this);
			// Equal key and name register once: PAT_Kontaktbestaetigung_Datum passes the same
			// string twice and gets a single entry.
			if (!attributeKey.equals(name)) {
				if (READER_TAGS.containsKey(name)) {
					throw new RuntimeException("READER_TAGS NAME duplication :" + name);
				}
				READER_TAGS.put(name, this);
			}
		}

		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String notUsed) throws SException {
			Attribute atr = null;
			try {
				atr = SAML2Utilities.getAttribute(key(), wAssertion.assertion(), false);
			} catch (GeneralSAMLException e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, name() + "/" + key(),
						"AssertionReader/" + "ATTRIBUTE_GENERIC", e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
			if (atr == null) {
				return null;
			}
			final List<XMLObject> list = atr.getAttributeValues();
			// More than one value is an error rather than a silent choice of the first value.
			if (list.size() > 1) {
				throw new InternalExternalException(new SException(SExceptionInfoWSSE.MultipleSAMLAttributesFound,
						name() + "/" + key(), "WrappedSAMLAssertion"),
						SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
			// An attribute present with no values reads the same as a missing one.
			if (list.size() == 0) {
				return null;
			}
			final Object obj = toObject(list.get(0), name() + "/" + key());
			if (obj == null) {
				return null;
			}
			// Non-string values are converted with toString, so an XSInteger holding 42 becomes
			// "42".
			if (obj instanceof String) {
				return (String) obj;
			}
			return obj.toString();
		}

	}


	/**
	 * The four delegate readers all go through SAML2Utilities.getDelegateNameID; a
	 * GeneralSAMLException from it becomes an invalid-token error with a per-reader label.
	 */
	public static final AssertionReader<String> DELEGATE_CONF_METHOD = new AssertionReader<String>(
			SAMLAssertionReaderTags.DelegateConfMethod.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String notUsed) throws SException {
			final Assertion assertion = wAssertion.assertion();
			try {
				return SAML2Utilities.getDelegateNameID(assertion).getConfirmationMethod();
			} catch (GeneralSAMLException e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "DelegateConfMethod",
						"AssertionReader/" + "DELEGATE_CONF_METHOD", e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
		}
	};

	public static final AssertionReader<DateTime> DELEGATE_INSTANT = new AssertionReader<DateTime>(
			SAMLAssertionReaderTags.DelegateInstant.name()) {
		@Override
		public DateTime readValueInt(final WrappedSAMLAssertion wAssertion, final String notUsed) throws SException {
			final Assertion assertion = wAssertion.assertion();
			try {
				return SAML2Utilities.getDelegateNameID(assertion).getDelegationInstant();
			} catch (GeneralSAMLException e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "DelegationInstant",
						"AssertionReader/" + "DelegationInstant", e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
		}
	};

	public static final AssertionReader<String> DELEGATE_NAMEID_VALUE = new AssertionReader<String>(
			SAMLAssertionReaderTags.DelegateNameIDValue.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String notUsed) throws SException {
			final Assertion assertion = wAssertion.assertion();
			try {
				return SAML2Utilities.getDelegateNameID(assertion).getNameid().getValue();
			} catch (GeneralSAMLException e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "DelegatNameIDValue",
						"AssertionReader/" + "DELEGATE_NAMEID_VALUE", e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
		}
	};

	public static final AssertionReader<String> DELEGATE_NAMEID_FORMAT = new AssertionReader<String>(
			SAMLAssertionReaderTags.DelegateNameIDFormat.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String notUsed) throws SException {
			final Assertion assertion = wAssertion.assertion();
			try {
				return SAML2Utilities.getDelegateNameID(assertion).getNameid().getFormat();
			} catch (GeneralSAMLException e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "DELEGATE_NAMEID_FORMAT",
						"AssertionReader/" + "DELEGATE_NAMEID_FORMAT", e),
						SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
		}
	};

	/**
	 * Null when the assertion has no Conditions element, as for NOT_BEFORE below. The registry has
	 * no entry for this reader, so it is reached through the field itself.
	 */
	public static final AssertionReader<DateTime> NOT_ON_OR_AFTER = new AssertionReader<DateTime>(
			SAMLAssertionReaderTags.NotOnOrAfter.name()) {
		@Override
		public DateTime readValueInt(final WrappedSAMLAssertion wAssertion, final String notUsed) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getConditions() == null) {
				return null;
			}
			return assertion.getConditions().getNotOnOrAfter();
		}
	};

	/**
	 * Like NOT_ON_OR_AFTER but reads the lower time bound.
	 */
	public static final AssertionReader<DateTime> NOT_BEFORE = new AssertionReader<DateTime>(
			SAMLAssertionReaderTags.NotBefore.name()) {
		@Override
		public DateTime readValueInt(final WrappedSAMLAssertion wAssertion, final String notUsed) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getConditions() == null) {
				return null;
			}
			return assertion.getConditions().getNotBefore();
		}
	};

	/**
	 * Returns the assertion's IssueInstant; the registry has no entry for this reader either.
	 */
	public static final AssertionReader<DateTime> ISSUER_DATE = new AssertionReader<DateTime>(
			SAMLAssertionReaderTags.IssuerDate.name()) {
		@Override
		public DateTime readValueInt(final WrappedSAMLAssertion wAssertion, final String notUsed) throws SException {
			final Assertion assertion = wAssertion.assertion();
			return assertion.getIssueInstant();
		}
	};

	/**
	 * Each step of the chain is null-checked so a missing Subject or NameID yields null, which
	 * read then treats as absent.
	 */
	public static final AssertionReader<String> SUBJECT_NAMEID_VALUE = new AssertionReader<String>(
			SAMLAssertionReaderTags.SubjectNameIDValue.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getSubject() != null
					&& assertion.getSubject().getNameID() != null
					&& assertion.getSubject().getNameID().getValue() != null) {
				return assertion.getSubject().getNameID().getValue();
			}
			return null;
		}
	};

	public static final AssertionReader<String> SUBJECT_NAMEID_FORMAT = new AssertionReader<String>(
			SAMLAssertionReaderTags.SubjectNameIDFormat.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getSubject() != null
					&& assertion.getSubject().getNameID() != null
					&& assertion.getSubject().getNameID().getFormat() != null) {
				return assertion.getSubject().getNameID().getFormat();
			}
			return null;
		}
	};

	/**
	 * Null without a Subject; otherwise one entry per SubjectConfirmation that has a Method, so
	 * the list may be empty and a required read then fails.
	 */
	public static final AssertionReader<List<String>> SUBJECT_CONF_METHODS = new AssertionReader<List<String>>(
			SAMLAssertionReaderTags.SubjectConfMethod.name()) {
		@Override
		public List<String> readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead)
				throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getSubject() == null) {
				return null;
			}
			final List<SubjectConfirmation> list = assertion.getSubject().getSubjectConfirmations();
			List<String> strList = new ArrayList<String>();
			for (final SubjectConfirmation sc : list) {
				if (sc.getMethod() != null) {
					strList.add(sc.getMethod());
				}
			}
			return strList;
		}
	};

	/**
	 * Audiences from every AudienceRestriction are flattened into one list; restrictions holding A
	 * and B, C give [A, B, C]. Entries without a URI are skipped, and a missing Conditions element
	 * yields null.
	 */
	public static final AssertionReader<List<String>> AUDIENCE_RESTRICTIONS = new AssertionReader<List<String>>(
			SAMLAssertionReaderTags.AudienceRestriction.name()) {
		@Override
		public List<String> readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getConditions() == null) {
				return null;
			}
			final List<AudienceRestriction> list = assertion.getConditions().getAudienceRestrictions();
			List<String> strList = new ArrayList<String>();
			for (final AudienceRestriction ar : list) {
				final List<Audience> audience = ar.getAudiences();
				for (final Audience a : audience) {
					if (a.getAudienceURI() != null) {
						strList.add(a.getAudienceURI());
					}
				}
			}
			return strList;
		}
	};

	/**
	 * These readers fetch a single-valued attribute by name; each is registered under both the
	 * attribute name and its enum name, so either string works with readObject and readString.
	 */
	public static final AssertionReader<String> XCA_HCID = new GenericSingleStringAttributeReader(
			"urn:ihe:iti:xca:2010:homeCommunityId", SAMLAssertionReaderTags.XcaCommunity.name());

	public static final AssertionReader<String> MOA_PVP_VERSION = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.10", SAMLAssertionReaderTags.MOAPvpVersion.name());

	public static final AssertionReader<String> MOA_PRINCIPAL_NAME = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.20", SAMLAssertionReaderTags.MOAPrincipalName.name());

	public static final AssertionReader<String> MOA_GIVEN_NAME = new GenericSingleStringAttributeReader(
			"urn:oid:2.5.4.42", SAMLAssertionReaderTags.MOAGivenName.name());

	public static final AssertionReader<String> MOA_BIRTHDATE = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.55", SAMLAssertionReaderTags.MOABirthDate.name());

	public static final AssertionReader<String> MOA_BPK = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.149", SAMLAssertionReaderTags.MOABPK.name());

	public static final AssertionReader<String> MOA_EID_CITIZEN_QAA_LEVEL = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.94", SAMLAssertionReaderTags.MOAEidCitizenQaaLevel.name());

	public static final AssertionReader<String> MOA_EID_ISSUING_NATION = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.32", SAMLAssertionReaderTags.MOAEidIssuingNation.name());

	public static final AssertionReader<String> MOA_EID_SECTOR_FOR_IDENTIFIER = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.34", SAMLAssertionReaderTags.MOAEidSectorForIdentifier.name()
	);

	public static final AssertionReader<String> MOA_MANDATE_TYPE = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.68", SAMLAssertionReaderTags.MOAMandateType.name());

	public static final AssertionReader<String> MOA_FULL_MANDATE = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.92", SAMLAssertionReaderTags.MOAMandateFullMandate.name());

	public static final AssertionReader<String> MOA_MANDATOR_NATURAL_PERSON_BIRTHDATE = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.82", SAMLAssertionReaderTags.MOAMandatNaturalPersonBirthday.name()
	);

	public static final AssertionReader<String> MOA_MANDATOR_NATURAL_PERSON_BPK = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.98", SAMLAssertionReaderTags.MOAMandatNaturalPersonBPK.name()
	);

	public static final AssertionReader<String> MOA_MANDATOR_NATURAL_FAMILY_NAME = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.80", SAMLAssertionReaderTags.MOAMandatNaturalPersonFamilyName.name()
	);

	public static final AssertionReader<String> MOA_MANDATOR_NATURAL_GIVEN_NAME = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.78", SAMLAssertionReaderTags.MOAMandatNaturalPersonGivenName.name()
	);

	public static final AssertionReader<String> MOA_REFERENCE_VALUE = new GenericSingleStringAttributeReader(
			"urn:oid:1.2.40.0.10.2.1.1.261.90", SAMLAssertionReaderTags.MOAMandatReferenceValue.name());

	public static final AssertionReader<String> BPKGH = new GenericSingleStringAttributeReader(
			"urn:elga:bes:2013:bPK-GH", SAMLAssertionReaderTags.BPKGH.name());

	public static final AssertionReader<String> BES_INIT_COMMUNITY_NAME = new GenericSingleStringAttributeReader(
			"urn:elga:bes:2013:init-community-name", SAMLAssertionReaderTags.BesInitCommunityName.name());

	public static final AssertionReader<String> PAT_Kontaktbestaetigung_Qualitaet = new GenericSingleStringAttributeReader(
			"PAT_Kontaktbestaetigung_Qualitaet", SAMLAssertionReaderTags.PAT_Kontaktbestaetigung_Qualitaet.name());

	public static final AssertionReader<String> VP_Vertragspartnernummer = new GenericSingleStringAttributeReader(
			"VP_Vertragspartnernummer", SAMLAssertionReaderTags.VP_Vertragspartnernummer.name());

	public static final AssertionReader<String> PAT_Patientenversicherungsnummer = new GenericSingleStringAttributeReader(
			"PAT_Patientenversicherungsnummer", SAMLAssertionReaderTags.PAT_Patientenversicherungsnummer.name());

	public static final AssertionReader<String> PAT_Kontaktbestaetigung_Datum = new GenericSingleStringAttributeReader(
			"PAT_Kontaktbestaetigung_Datum", "PAT_Kontaktbestaetigung_Datum");

	public static final AssertionReader<String> PAT_Kontaktbestaetigung_Zeitpunkt = new GenericSingleStringAttributeReader(
			"PAT_Kontaktbestaetigung_Zeitpunkt", "PAT_Kontaktbestaetigung_Zeitpunkt");

	public static final AssertionReader<String> BES_RSP_COMMUNITY_NAME = new GenericSingleStringAttributeReader(
			"urn:elga:bes:2013:rsp-community-name", SAMLAssertionReaderTags.BesRspCommunityName.name());

	public static final AssertionReader<String> BES_RSP_COMMUNITY_ID = new GenericSingleStringAttributeReader(
			"urn:elga:bes:2013:rsp-community", SAMLAssertionReaderTags.BesRspCommunityID.name());

	/**
	 * Null without a Subject; otherwise the SPProvidedID value is taken from the Subject through
	 * SAML2Utilities.
	 */
	public static final AssertionReader<String> SP_PROVIDER_ID = new AssertionReader<String>(
			SAMLAssertionReaderTags.SPProvidedID.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getSubject() != null) {
				try {
					return SAML2Utilities.getSubjectSPProvidedIDValue(assertion.getSubject());
				} catch (GeneralSAMLException e) {
					throw new InternalExternalException(new SException(
							SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "XSPA_ROLE",
							"AssertionReader/" + "SPProvidedID", e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
				}
			}
			return null;
		}
	};

	public static final AssertionReader<String> XSPA_ROLE = new AssertionReader<String>("urn:oasis:names:tc:xacml:2.0:subject:role") {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			try {
				return SAML2Utilities.getRole(wAssertion.assertion());
			} catch (GeneralSAMLException e) {
				// A NullValueSAMLException means the role is absent and becomes null, which only a
				// required read turns into an error; every other GeneralSAMLException is a read
				// failure.
				if ( e instanceof NullValueSAMLException ) {
					return null;
				}
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "XSPA_ROLE",
						"AssertionReader/" + "urn:oasis:names:tc:xacml:2.0:subject:role", e),
						SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
		}

	};

	/**
	 * Same pattern as XSPA_ROLE, but reads the display name through getRoleDisplay.
	 */
	public static final AssertionReader<String> XSPA_ROLE_DISPLAY = new AssertionReader<String>("urn:oasis:names:tc:xacml:2.0:subject:role@displayName") {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			try {
				return SAML2Utilities.getRoleDisplay(wAssertion.assertion());
			} catch (GeneralSAMLException e) {
				if ( e instanceof NullValueSAMLException ) {
					return null;
				}
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "XSPA_ROLE",
						"AssertionReader/" + "urn:oasis:names:tc:xacml:2.0:subject:role@display", e),
						SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
		}
	};

	/**
	 * Single-value variant whose cache key differs from its name. The registry maps
	 * "AuthnContextClassRef" to the list reader AUTHN_CONTEXT_CLASS_REFER, so this one is reached
	 * only through the field.
	 */
	public static final AssertionReader<String> AUTHN_CONTEXT_CLASS_REF = new AssertionReader<String>(
			"AuthnContextClassRefSingle", "AuthnContextClassRef") {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead)
				throws SException {
			try {
				return SAML2Utilities.getAuthnContextClassRef(wAssertion.assertion());
			} catch (GeneralSAMLException e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "(AuthnContextClassRef/"
								+ tagToRead + ")", "SAMLAssertionReader/" + wAssertion.type() + "/"
								+ wAssertion.assertionID()
								+ " Error :" + e.getMessage(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
		}
	};

	/**
	 * Any GeneralSAMLException is read as absence here, as in the next three readers, so a
	 * required read reports the value as missing rather than unreadable.
	 */
	public static final AssertionReader<String> XSPA_PURPOSE_OF_USE = new AssertionReader<String>(
			SAMLAssertionReaderTags.XSPAPurposeOfUse.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			try {
				return SAML2Utilities.getPurposeOfUse(wAssertion.assertion());
			} catch (GeneralSAMLException e) {
				return null;
			}
		}
	};

	public static final AssertionReader<String> XSPA_ORG_ID = new AssertionReader<String>(
			SAMLAssertionReaderTags.XSPAOrganizationID.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			try {
				return SAML2Utilities.getOrganizationID(wAssertion.assertion());
			} catch (GeneralSAMLException e) {
				return null;
			}
		}
	};

	public static final AssertionReader<String> XSPA_PAT_ID = new AssertionReader<String>(
			SAMLAssertionReaderTags.XSPAPatientID.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			try {
				return SAML2Utilities.getResourceID(wAssertion.assertion());
			} catch (GeneralSAMLException e) {
				return null;
			}
		}
	};

	/**
	 * Registered by its constructor; the static block puts the same two keys again, which replaces
	 * each entry with the same reader.
	 */
	public static final AssertionReader<String> XSPA_ORG_NAME = new GenericSingleStringAttributeReader(
			"urn:oasis:names:tc:xspa:1.0:subject:organization", SAMLAssertionReaderTags.XSPAOrganizationName.name());

	public static final AssertionReader<String> BES_LOCAL_ORG_ID = new AssertionReader<String>(
			SAMLAssertionReaderTags.BeSLocalOrgID.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			try {
				return SAML2Utilities.getLocalOrganisationID(wAssertion.assertion());
			} catch (GeneralSAMLException e) {
				return null;
			}
		}
	};

	public static final AssertionReader<String> BES_OID_ISSUING_AUTH = new GenericSingleStringAttributeReader(
			"urn:elga:bes:2013:OIDIssuingAuthority", SAMLAssertionReaderTags.BeSOidIssuingAuth.name());

	public static final AssertionReader<String> XSPA_SUBJECT = new GenericSingleStringAttributeReader(
			"urn:oasis:names:tc:xacml:1.0:subject:subject-id", SAMLAssertionReaderTags.XSPASubject.name());

	/**
	 * ISSUER_FORMAT and ISSUER_VALUE return null when the assertion has no Issuer.
	 */
	public static final AssertionReader<String> ISSUER_FORMAT = new AssertionReader<String>(
			SAMLAssertionReaderTags.IssuerFormat.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getIssuer() != null) {
				return assertion.getIssuer().getFormat();
			}
			return null;
		}
	};

	public static final AssertionReader<String> ISSUER_VALUE = new AssertionReader<String>(
			SAMLAssertionReaderTags.IssuerValue.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getIssuer() != null) {
				return assertion.getIssuer().getValue();
			}
			return null;
		}
	};

	/**
	 * Collects the AuthnInstant of every AuthnStatement, skipping statements without one, so
	 * several authentication statements give several instants.
	 */
	public static final AssertionReader<List<DateTime>> AUTHN_INSTANT = new AssertionReader<List<DateTime>>(
			SAMLAssertionReaderTags.AuthnInstant.name()) {
		@Override
		public List<DateTime> readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead)
				throws SException {
			final Assertion assertion = wAssertion.assertion();
			final List<AuthnStatement> list = assertion.getAuthnStatements();
			List<DateTime> strList = new ArrayList<DateTime>();
			for (final AuthnStatement ar : list) {
				if (ar.getAuthnInstant() != null) {
					strList.add(ar.getAuthnInstant());
				}
			}
			return strList;
		}
	};

	/**
	 * Collects every class reference that is present, null-checking each step from AuthnContext
	 * down to the URI string.
	 */
	public static final AssertionReader<List<String>> AUTHN_CONTEXT_CLASS_REFER = new AssertionReader<List<String>>(
			SAMLAssertionReaderTags.AuthnContextClassRef.name()) {
		@Override
		public List<String> readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead)
				throws SException {
			final Assertion assertion = wAssertion.assertion();
			final List<AuthnStatement> list = assertion.getAuthnStatements();
			List<String> strList = new ArrayList<String>();
			for (final AuthnStatement ar : list) {
				if (ar.getAuthnContext() != null && ar.getAuthnContext().getAuthnContextClassRef() != null && ar.getAuthnContext().getAuthnContextClassRef().getAuthnContextClassRef() != null) {
					strList.add(ar.getAuthnContext().getAuthnContextClassRef().getAuthnContextClassRef());
				}
			}
			return strList;
		}
	};

	/**
	 * Works on the DOM element rather than the OpenSAML object, walking Signature, SignedInfo and
	 * Reference in turn. The Reference must point at this assertion: an assertion with ID "_a1"
	 * needs URI "#_a1", and anything else fails. Every failure, including that mismatch, becomes
	 * an invalid-token error that carries the exception message.
	 */
	public static final AssertionReader<String> DIGEST_ALGORITHM = new AssertionReader<String>(
			SAMLAssertionReaderTags.DigestAlgorithm.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Element assertion = wAssertion.assertionElement();
			try {
				final Element sig = STLSoapUtil.getSingleElem("http://www.w3.org/2000/09/xmldsig#", "Signature",
						assertion, true, true);
				final Element sigInfo = STLSoapUtil.getSingleElem("http://www.w3.org/2000/09/xmldsig#", "SignedInfo",
						sig, true, true);
				final Element ref = STLSoapUtil.getSingleElem("http://www.w3.org/2000/09/xmldsig#", "Reference",
						sigInfo, true, true);
				String uri = ref.getAttribute("URI");
				if (!( "#" + wAssertion.assertionID() ).equals(uri)) {
					throw new Exception("Reference URI of assertion does not equal Assertion ID :#"
							+ wAssertion.assertionID());
				}
				final Element digestMethod = STLSoapUtil.getSingleElem("http://www.w3.org/2000/09/xmldsig#",
						"DigestMethod",
						ref, true, true);
				return digestMethod.getAttribute("Algorithm");
			} catch (Exception e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, "DigestAlgorithm",
						"AssertionReader/" + "DIGEST_ALGORITHM - " + e.getMessage(), e),
						SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
		}
	};

	/**
	 * CANONICALIZATION_METHOD and SIGNATURE_ALGORITHM return null for an unsigned assertion
	 * instead of failing.
	 */
	public static final AssertionReader<String> CANONICALIZATION_METHOD = new AssertionReader<String>(
			SAMLAssertionReaderTags.CanonicalizationMethod.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getSignature() != null) {
				return assertion.getSignature().getCanonicalizationAlgorithm();
			}
			return null;
		}
	};

	public static final AssertionReader<String> SIGNATURE_ALGORITHM = new AssertionReader<String>(
			SAMLAssertionReaderTags.SignatureAlgorithm.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String tagToRead) throws SException {
			final Assertion assertion = wAssertion.assertion();
			if (assertion.getSignature() != null) {
				return assertion.getSignature().getSignatureAlgorithm();
			}
			return null;
		}
	};

	/**
	 * Fallback reader for names absent from the registry, reading the attribute named by the
	 * caller and returning every value converted by toObject. A missing attribute gives null,
	 * while an attribute whose values are all missing or convert to null gives an empty list,
	 * which a required read rejects.
	 */
	public static final AssertionReader<Object> ATTR_GENERIC = new AssertionReader<Object>(
			SAMLAssertionReaderTags.ATTR_GENERIC.name()) {
		@Override
		public Object readValueInt(final WrappedSAMLAssertion wAssertion, final String attributeToRead)
				throws SException {
			Attribute atr = null;
			try {
				atr = SAML2Utilities.getAttribute(attributeToRead, wAssertion.assertion(), false);
			} catch (GeneralSAMLException e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, attributeToRead, "AssertionReader/"
								+ "ATTRIBUTE_GENERIC", e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
			if (atr == null) {
				return null;
			}
			final List<XMLObject> list = atr.getAttributeValues();
			List<Object> listNew = new ArrayList<Object>();
			for (final XMLObject xml : list) {
				Object obj = toObject(xml, attributeToRead);
				if (obj != null) {
					listNew.add(obj);
				}
			}
			return listNew;
		}

	};

	/**
	 * Fallback used by readString: the same single-value rules as
	 * GenericSingleStringAttributeReader, but with the attribute name taken from the caller rather
	 * than from key().
	 */
	public static final AssertionReader<String> ATTR_GENERIC_SINGLE_STRING = new AssertionReader<String>(
			SAMLAssertionReaderTags.ATTR_GENERIC_SINGLE_STRING.name()) {
		@Override
		public String readValueInt(final WrappedSAMLAssertion wAssertion, final String attributeToRead)
				throws SException {
			Attribute atr = null;
			try {
				atr = SAML2Utilities.getAttribute(attributeToRead, wAssertion.assertion(), false);
			} catch (GeneralSAMLException e) {
				throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.UnableToReadSAMLAttributeFromAssertion, attributeToRead, "AssertionReader/"
								+ "ATTRIBUTE_GENERIC", e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}
			if (atr == null) {
				return null;
			}
			final List<XMLObject> list = atr.getAttributeValues();
			if (list.size() > 1) {
				throw new InternalExternalException(new SException(SExceptionInfoWSSE.MultipleSAMLAttributesFound,
						attributeToRead, "WrappedSAMLAssertion"),
						SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
			}

			if (list.size() == 0) {
				return null;
			}

			final Object obj = toObject(list.get(0), attributeToRead);

			if (obj == null) {
				return null;
			}

			if (obj instanceof String) {
				return (String) obj;
			}

			return obj.toString();
		}

	};

	/**
	 * Converts one attribute value to a plain Java value by its XML schema type, testing XSString
	 * first. XSAny yields only its text content, and any type not listed is rejected with
	 * UnknownSAMLReadAttributeDataType rather than returned raw.
	 */
	public static Object toObject(final XMLObject xml, final String attributeToRead) throws SException {
		if (xml instanceof XSString) {
			return ( (XSString) xml ).getValue();
		} else if (xml instanceof XSDateTime) {
			return ( (XSDateTime) xml ).getValue();
		} else if (xml instanceof XSURI) {
			return ( (XSURI) xml ).getValue();
		} else if (xml instanceof XSAny) {
			return ( (XSAny) xml ).getTextContent();
		} else if (xml instanceof XSBoolean) {
			return ( (XSBoolean) xml ).getValue();
		} else if (xml instanceof XSBase64Binary) {
			return ( (XSBase64Binary) xml ).getValue();
		} else if (xml instanceof XSInteger) {
			return ( (XSInteger) xml ).getValue();
		} else {
			throw new InternalExternalException(new SException(
					SExceptionInfoWSSE.UnknownSAMLReadAttributeDataType, attributeToRead + " is of type :"
							+ xml.getClass().getName(), "WrappedSAMLAssertion"), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
		}
	}

	/**
	 * Same string conversion the single-value readers apply: null stays null, strings pass through
	 * and other values go through toString.
	 */
	public static String objectToString(final XMLObject xml, final String attributeToRead) throws SException {
		Object obj = toObject(xml, attributeToRead);
		if (obj == null) {
			return null;
		}
		if (obj instanceof String) {
			return (String) obj;
		}
		return obj.toString();
	}

	static {
		// Runs after every reader field above is initialized, so none of these values is null.
		// Plain put is used here, so a key added again replaces the earlier entry without the
		// duplicate check that the constructors apply.
		READER_TAGS.put(SAMLAssertionReaderTags.SPProvidedID.name(), SP_PROVIDER_ID);
		READER_TAGS.put(SAMLAssertionReaderTags.SubjectNameIDValue.name(), SUBJECT_NAMEID_VALUE);
		READER_TAGS.put(SAMLAssertionReaderTags.SubjectNameIDFormat.name(), SUBJECT_NAMEID_FORMAT);
		READER_TAGS.put(SAMLAssertionReaderTags.SubjectConfMethod.name(), SUBJECT_CONF_METHODS);
		READER_TAGS.put(SAMLAssertionReaderTags.IssuerFormat.name(), ISSUER_FORMAT);
		READER_TAGS.put(SAMLAssertionReaderTags.IssuerValue.name(), ISSUER_VALUE);
		READER_TAGS.put(SAMLAssertionReaderTags.AudienceRestriction.name(), AUDIENCE_RESTRICTIONS);
		READER_TAGS.put(SAMLAssertionReaderTags.AuthnInstant.name(), AUTHN_INSTANT);
		READER_TAGS.put(SAMLAssertionReaderTags.AuthnContextClassRef.name(), AUTHN_CONTEXT_CLASS_REFER);
		READER_TAGS.put(SAMLAssertionReaderTags.ATTR_GENERIC.name(), ATTR_GENERIC);
		READER_TAGS.put(SAMLAssertionReaderTags.ATTR_GENERIC_SINGLE_STRING.name(), ATTR_GENERIC_SINGLE_STRING);
		READER_TAGS.put(SAMLAssertionReaderTags.XSPARole.name(), XSPA_ROLE);
		// Aliases let callers pass either the enum name or the SAML attribute name and reach the
		// same reader; each alias also becomes part of its own cache key.
		READER_TAGS.put("urn:oasis:names:tc:xacml:2.0:subject:role", XSPA_ROLE);
		READER_TAGS.put("urn:oasis:names:tc:xacml:2.0:subject:role@code", XSPA_ROLE);
		READER_TAGS.put(SAMLAssertionReaderTags.XSPARoleDisplay.name(), XSPA_ROLE_DISPLAY);
		READER_TAGS.put("urn:oasis:names:tc:xacml:2.0:subject:role@displayName", XSPA_ROLE_DISPLAY);
		READER_TAGS.put(SAMLAssertionReaderTags.DigestAlgorithm.name(), DIGEST_ALGORITHM);
		READER_TAGS.put("DigestMethod", DIGEST_ALGORITHM);
		READER_TAGS.put(SAMLAssertionReaderTags.SignatureAlgorithm.name(), SIGNATURE_ALGORITHM);
		READER_TAGS.put("SignatureMethod", SIGNATURE_ALGORITHM);
		READER_TAGS.put(SAMLAssertionReaderTags.CanonicalizationMethod.name(), CANONICALIZATION_METHOD);
		READER_TAGS.put("CanonicalizationAlgorithm", CANONICALIZATION_METHOD);
		READER_TAGS.put(SAMLAssertionReaderTags.XSPAPurposeOfUse.name(), XSPA_PURPOSE_OF_USE);
		READER_TAGS.put("urn:oasis:names:tc:xspa:1.0:subject:purposeofuse", XSPA_PURPOSE_OF_USE);
		READER_TAGS.put(SAMLAssertionReaderTags.XSPASubject.name(), XSPA_SUBJECT);
		READER_TAGS.put("urn:oasis:names:tc:xacml:1.0:subject:subject-id", XSPA_SUBJECT);
		READER_TAGS.put(SAMLAssertionReaderTags.XSPAOrganizationID.name(), XSPA_ORG_ID);
		READER_TAGS.put("urn:oasis:names:tc:xspa:1.0:subject:organization-id", XSPA_ORG_ID);
		READER_TAGS.put(SAMLAssertionReaderTags.XSPAOrganizationName.name(), XSPA_ORG_NAME);
		READER_TAGS.put("urn:oasis:names:tc:xspa:1.0:subject:organization", XSPA_ORG_NAME);
		READER_TAGS.put(SAMLAssertionReaderTags.XSPAPatientID.name(), XSPA_PAT_ID);
		READER_TAGS.put("urn:oasis:names:tc:xacml:1.0:resource:resource-id", XSPA_PAT_ID);
		READER_TAGS.put(SAMLAssertionReaderTags.BeSLocalOrgID.name(), BES_LOCAL_ORG_ID);
		READER_TAGS.put("urn:elga:bes:2013:local-organisation-id", BES_LOCAL_ORG_ID);
		READER_TAGS.put(SAMLAssertionReaderTags.BeSOidIssuingAuth.name(), BES_OID_ISSUING_AUTH);
		READER_TAGS.put("urn:elga:bes:2013:OIDIssuingAuthority", BES_OID_ISSUING_AUTH);
		READER_TAGS.put(SAMLAssertionReaderTags.DelegateConfMethod.name(), DELEGATE_CONF_METHOD);
		READER_TAGS.put(SAMLAssertionReaderTags.DelegateNameIDFormat.name(), DELEGATE_NAMEID_FORMAT);
		READER_TAGS.put(SAMLAssertionReaderTags.DelegateNameIDValue.name(), DELEGATE_NAMEID_VALUE);
		READER_TAGS.put(SAMLAssertionReaderTags.DelegateInstant.name(), DELEGATE_INSTANT);
		READER_TAGS.put("urn:elga:bes:2013:rsp-community", BES_RSP_COMMUNITY_ID);
		READER_TAGS.put(SAMLAssertionReaderTags.BesRspCommunityID.name(), BES_RSP_COMMUNITY_ID);
		READER_TAGS.put("urn:elga:bes:2013:rsp-community-name", BES_RSP_COMMUNITY_NAME);
		READER_TAGS.put(SAMLAssertionReaderTags.BesRspCommunityName.name(), BES_RSP_COMMUNITY_NAME);
		READER_TAGS.put("urn:elga:bes:2013:init-community-name", BES_INIT_COMMUNITY_NAME);
		READER_TAGS.put(SAMLAssertionReaderTags.BesInitCommunityName.name(), BES_INIT_COMMUNITY_NAME);
		// A second name for the reader already registered under
		// "PAT_Kontaktbestaetigung_Qualitaet" by its constructor.
		READER_TAGS.put("eCardPatKontaktbestaetigungQualitaet", PAT_Kontaktbestaetigung_Qualitaet);
	}


	/**
	 * Returns an empty list, not null, when the assertion has no XACMLPolicyStatementType element.
	 * Any failure, including a bad cast of a node, is rethrown as UnableToReadPolicyStatement.
	 */
	public static List<Element> getPolicyStatement(final WrappedSAMLAssertion wAssertion, final STL l) throws SException {
		try {
			List<Element> policies = new ArrayList<Element>();
			final Element policyStatement = STLSoapUtil.getSingleElem(
					"urn:oasis:names:tc:xacml:2.0:profile:saml2.0:v2:schema:assertion", "XACMLPolicyStatementType",
					wAssertion.assertionElement(),
					true, false);
			if (policyStatement == null) {
				l.debug("NO XACMLPolicyStatementType found in the assertion");
				return policies;
			} else {
				// getElementsByTagNameNS searches all descendants, so every PolicySet at any depth
				// is added; one nested in another set appears both alone and inside its parent.
				NodeList nl = policyStatement.getElementsByTagNameNS("urn:oasis:names:tc:xacml:2.0:policy:schema:os",
						"PolicySet");
				if (nl != null) {
					final int len = nl.getLength();
					for (int i = 0; i < len; i++) {
						// The level check avoids building log messages when tracing is off.
						if (l.shouldLog().trace()) {
							l.trace("add policySet from PolicyStatement");
						}
						policies.add((Element) nl.item(i));
					}
				}
				nl = policyStatement.getElementsByTagNameNS("urn:oasis:names:tc:xacml:2.0:policy:schema:os", "Policy");
				if (nl != null) {
					final int len = nl.getLength();
					for (int i = 0; i < len; i++) {
						final Element pol = (Element) nl.item(i);
						// Policy elements count only when their parent is the statement itself, so
						// a Policy inside a PolicySet is not added on its own.
						if (pol.getParentNode().equals(policyStatement)) {
							if (l.shouldLog().trace()) {
								l.trace("add policy from PolicyStatement");
							}
							policies.add(pol);
						}
					}
				}
				if (l.shouldLog().debug()) {
					l.debug("having '" + policies.size() + "' policies or policySets from assertion");
				}
				return policies;
			}
		} catch (Exception e) {
			throw new SException(SExceptionInfoWSSE.UnableToReadPolicyStatement, e.getMessage(),
					"SAMLAssertionReader", e);
		}
	}

	/**
	 * Registry hits are called with the caller's string as the alias; unknown strings are read as
	 * attribute names through ATTR_GENERIC, so the result may be a List.
	 */
	public static Object readObject(final String readerKeyOrAttribute, final WrappedSAMLAssertion wAssertion,
			final boolean required)
			throws SException {
		AssertionReader<?> ar = READER_TAGS.get(readerKeyOrAttribute);
		if (ar != null) {
			return ar.read(wAssertion, required, readerKeyOrAttribute);
		}
		return ATTR_GENERIC.read(wAssertion, required, readerKeyOrAttribute);
	}

	/**
	 * Unknown names go to the single-string fallback instead of ATTR_GENERIC. Any List result
	 * fails with MultipleSAMLAttributesFound even when it holds one element, so list readers such
	 * as SubjectConfMethod cannot be read through this method. Other values go through toString,
	 * so a DateTime comes back in its ISO text form.
	 */
	public static String readString(final String readerKeyOrAttribute, final WrappedSAMLAssertion wAssertion,
			final boolean required)
			throws SException {
		AssertionReader<?> ar = READER_TAGS.get(readerKeyOrAttribute);
		Object obj = null;
		if (ar != null) {
			obj = ar.read(wAssertion, required, readerKeyOrAttribute);
		} else {
			obj = ATTR_GENERIC_SINGLE_STRING.read(wAssertion, required, readerKeyOrAttribute);
		}
		if (obj instanceof List) {
			throw new InternalExternalException(new SException(SExceptionInfoWSSE.MultipleSAMLAttributesFound,
					readerKeyOrAttribute + " is of type :" + obj.getClass().getName(), "SAMLAssertionReader"),
					SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
		}
		if (obj == null) {
			return null;
		}
		if (obj instanceof String) {
			return (String) obj;
		}
		return obj.toString();
	}


}
