/*
 * Catalogues WS-Security error descriptors as public static final constants: 62 numbered entries,
 * WSSE-0001 to WSSE-0062, plus 5 entries whose codes use the wsse: prefix. All are at ERROR level.
 * The numbered entries use the short constructor, which fills in server-fault, not-returnable and
 * not-protocol-specific settings by delegating to the full constructor. Only the five WSSE_
 * entries use the full form directly, and they mark themselves as client faults that may be
 * returned externally. Both constructors are private, so these constants are the only instances.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of WS-Security (WSSE_ ones carry the WS-Security fault code). Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoWSSE extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoWSSE AssertionForDelegationIsNotReceivedFromSTS = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0001", "Assertion for delegation is not received from STS");
	public static final SExceptionInfoWSSE AssertionForDelegationIsNotValidated = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0002", "Assertion for delegation is not validated");
	public static final SExceptionInfoWSSE AssertionIDIsNull = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0003", "Assertion ID is null");
	/**
	 * Validation outcomes are spread over several entries: 0004 and 0035 report an invalid
	 * assertion, while 0002, 0005 and 0037 report one that was not validated at all. Only 0002 is
	 * specific to delegation.
	 */
	public static final SExceptionInfoWSSE AssertionNotValid = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0004", "Assertion not valid");
	public static final SExceptionInfoWSSE AssertionNotValidated = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0005", "Assertion not validated");
	public static final SExceptionInfoWSSE AssertionObjectAndElementAreNull = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0006", "Assertion object and element are null");
	public static final SExceptionInfoWSSE AudienceRestrictionException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0007", "Audience restriction exception");
	public static final SExceptionInfoWSSE GeneralSAMLAssertionValidationError = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0008", "General SAML assertion validation error");
	public static final SExceptionInfoWSSE GenericProcessingException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0009", "Generic processing exception");
	/**
	 * Unlike WSSE_InvalidSecurityToken further down, this numbered entry is a server fault that is
	 * not externally returnable, although their names are close.
	 */
	public static final SExceptionInfoWSSE InvalidSecurityTokenException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0010", "Invalid security token exception");
	public static final SExceptionInfoWSSE JWTTokenContainerIsNull = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0011", "JWT token container is null");
	/**
	 * 0012 to 0015 cover count limits: upper bounds (0012, 0013) and lower bounds (0014, 0015),
	 * each in a plain form and a delegation form.
	 */
	public static final SExceptionInfoWSSE MaximumNumberOfAllowedAssertionsExceeded = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0012", "Maximum number of allowed assertions exceeded");
	public static final SExceptionInfoWSSE MaximumNumberOfAllowedAssertionsToDelegateExceeded = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0013", "Maximum number of allowed assertions to delegate exceeded");
	public static final SExceptionInfoWSSE MinimumNumberOfRequiredAssertionsToDelegateUndershot = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0014", "Minimum number of required assertions to delegate undershot");
	public static final SExceptionInfoWSSE MinimumNumberOfRequiredAssertionsUndershot = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0015", "Minimum number of required assertions undershot");
	/**
	 * 0016 to 0019 each report duplicates of a different kind: same-type assertions, SAML
	 * assertions, SAML attributes and security headers.
	 */
	public static final SExceptionInfoWSSE MultipleAssertionsWithSameTypeFound = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0016", "Multiple assertions with same type found");
	public static final SExceptionInfoWSSE MultipleSAMLAssertionsFound = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0017", "Multiple SAML assertions found");
	public static final SExceptionInfoWSSE MultipleSAMLAttributesFound = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0018", "Multiple SAML attributes found");
	public static final SExceptionInfoWSSE MultipleSecurityHeadersFound = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0019", "Multiple security headers found");
	public static final SExceptionInfoWSSE NOAssertionAvailableToValidate = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0020", "NO assertion available to validate");
	public static final SExceptionInfoWSSE NOKeyInfoFoundSignatureOfAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0021", "NO key info found signature of assertion");
	public static final SExceptionInfoWSSE NOSamlAssertionFound = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0022", "NO saml assertion found");
	public static final SExceptionInfoWSSE NOSecurityHeaderFoundInTheSoapHeader = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0023", "NO security header found in the soap header");
	public static final SExceptionInfoWSSE NOSignatureFoundInAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0024", "NO signature found in assertion");
	public static final SExceptionInfoWSSE NOValidatingCredentialsFoundInKeyInfo = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0025", "NO validating credentials found in key info");
	/**
	 * 0026 and 0027 report an unmet number of validated assertions: 0027 concerns the total and
	 * 0026 the plain count.
	 */
	public static final SExceptionInfoWSSE NumberOfAssertionsValidatedNotSatisfied = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0026", "Number of assertions validated not satisfied");
	public static final SExceptionInfoWSSE NumberOfTotalAssertionsValidatedNotSatisfied = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0027", "Number of total assertions validated not satisfied");
	public static final SExceptionInfoWSSE ReceivedUnexpectedAssertionForValidation = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0028", "Received unexpected assertion for validation");
	public static final SExceptionInfoWSSE ReferenceTargetNotInstanceOfAssertionOrReference = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0029", "Reference target not instance of assertion or reference");
	public static final SExceptionInfoWSSE RequestIsAReplayException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0030", "Request is a replay exception");
	public static final SExceptionInfoWSSE RequiredSAMLAttributeNotFound = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0031", "Required SAML attribute not found");
	public static final SExceptionInfoWSSE SAMLAssertionContainerIsNull = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0032", "SAML assertion container is null");
	public static final SExceptionInfoWSSE SAMLAssertionContainerIsNullUnableToDelegateAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0033", "SAML assertion container is null unable to delegate assertion");
	/**
	 * 0034 and 0036 cover the two sides of an assertion's validity period, already expired and not
	 * yet valid. 0038 and 0057 cover other condition failures.
	 */
	public static final SExceptionInfoWSSE SAMLAssertionExpiredException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0034", "SAML assertion expired exception");
	public static final SExceptionInfoWSSE SAMLAssertionIsNotValid = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0035", "SAML assertion is not valid");
	public static final SExceptionInfoWSSE SAMLAssertionNotYetValidException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0036", "SAML assertion not yet valid exception");
	public static final SExceptionInfoWSSE SAMLAssertionWasNotValidated = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0037", "SAML assertion was not validated");
	public static final SExceptionInfoWSSE SAMLConditionsException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0038", "SAML conditions exception");
	public static final SExceptionInfoWSSE SAMLDataTypeNotSupported = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0039", "SAML data type not supported");
	public static final SExceptionInfoWSSE SecurityHeaderNotParentOfSoapHeader = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0040", "Security header not parent of soap header");
	public static final SExceptionInfoWSSE SpecificAssertionNotFound = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0041", "Specific assertion not found");
	public static final SExceptionInfoWSSE SpecificAssertionNotFoundForDelegation = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0042", "Specific assertion not found for delegation");
	/**
	 * Has the same field name as SExceptionInfoSoap.UnableToAccessConfigEntry but a separate code,
	 * WSSE-0043, so the qualifying class name decides which one is reported.
	 */
	public static final SExceptionInfoWSSE UnableToAccessConfigEntry = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0043", "Unable to access config entry");
	public static final SExceptionInfoWSSE UnableToCreateAssertionFromElement = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0044", "Unable to create assertion from element");
	public static final SExceptionInfoWSSE UnableToCreateBase64StringFromSAMLAssertionElement = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0045", "Unable to create base64 string from SAML assertion element");
	public static final SExceptionInfoWSSE UnableToCreateElementFromAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0046", "Unable to create element from assertion");
	public static final SExceptionInfoWSSE UnableToDecodeBase64SAMLResponseElement = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0047", "Unable to decode base64 SAML response element");
	public static final SExceptionInfoWSSE UnableToFilterToIdentifyAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0048", "Unable to filter to identify assertion");
	public static final SExceptionInfoWSSE UnableToFindACertificateInTheTruststoreException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0049", "Unable to find a certificate in the truststore exception");
	public static final SExceptionInfoWSSE UnableToGetXSPA_ORG_ID = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0050", "Unable to get XSPA ORG ID");
	public static final SExceptionInfoWSSE UnableToIdentifyTheTypeOfTheAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0051", "Unable to identify the type of the assertion");
	public static final SExceptionInfoWSSE UnableToReadPolicyStatement = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0052", "Unable to read policy statement");
	public static final SExceptionInfoWSSE UnableToReadSAMLAttributeFromAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0053", "Unable to read SAML attribute from assertion");
	/**
	 * 0054 and 0055 have names that differ only in the order of "element" and "object", so the two
	 * are easy to mix up when choosing which to throw.
	 */
	public static final SExceptionInfoWSSE UnableToResetWrappedAssertinElementObjectIsNull = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0054", "Unable to reset wrapped assertin element object is null");
	public static final SExceptionInfoWSSE UnableToResetWrappedAssertinObjectElementIsNull = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0055", "Unable to reset wrapped assertin object element is null");
	public static final SExceptionInfoWSSE UnableToResolveTheAssertionForTheGivenID = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0056", "Unable to resolve the assertion for the given ID");
	public static final SExceptionInfoWSSE UnknownConditionsException = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0057", "Unknown conditions exception");
	public static final SExceptionInfoWSSE UnknownSAMLReadAttributeDataType = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0058", "Unknown SAML read attribute data type");
	/**
	 * 0059 to 0061 separate values-resolver failures in a wrapped assertion: the resolver for a
	 * key is null (0059), the whole map is null (0060), or the value for a key is null (0061).
	 */
	public static final SExceptionInfoWSSE ValuesResolverForKeyIsNullInWrappedAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0059", "Values resolver for key is null in wrapped assertion");
	public static final SExceptionInfoWSSE ValuesResolverMapOfWrappedAssertionIsNUll = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0060", "Values resolver map of wrapped assertion is n ull");
	public static final SExceptionInfoWSSE ValuesResolverValueForKeyIsNullInWrappedAssertion = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0061", "Values resolver value for key is null in wrapped assertion");
	public static final SExceptionInfoWSSE WrongAssertionParentElement = new SExceptionInfoWSSE(STLLevel.ERROR, "WSSE-0062", "Wrong assertion parent element");
	/**
	 * The WSSE_ entries carry wsse: prefixed fault codes instead of WSSE-nnnn numbers and are
	 * built with CLIENT and ExternalReturnable.YES. They are the only entries in this file that
	 * differ from the server/NO defaults.
	 */
	public static final SExceptionInfoWSSE WSSE_FailedCheck = new SExceptionInfoWSSE(STLLevel.ERROR, "wsse:FailedCheck", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "The signature or decryption was invalid");
	public static final SExceptionInfoWSSE WSSE_InvalidSecurity = new SExceptionInfoWSSE(STLLevel.ERROR, "wsse:InvalidSecurity", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "An error was discovered processing the <wsse:Security> header");
	public static final SExceptionInfoWSSE WSSE_InvalidSecurityToken = new SExceptionInfoWSSE(STLLevel.ERROR, "wsse:InvalidSecurityToken", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "An invalid security token was provided");
	public static final SExceptionInfoWSSE WSSE_SecurityTokenUnavailable = new SExceptionInfoWSSE(STLLevel.ERROR, "wsse:SecurityTokenUnavailable", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Referenced security token could not be retrieved");
	public static final SExceptionInfoWSSE WSSE_UnsupportedSecurityToken = new SExceptionInfoWSSE(STLLevel.ERROR, "wsse:UnsupportedSecurityToken", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "An unsupported token was provided");
	//@formatter:on

	private SExceptionInfoWSSE(STLLevel level, String code, String text) {
		// Delegates to the full constructor with SERVER, NO and NO, the same settings that
		// SExceptionInfoSoap and SExceptionInfoTRS pass straight to the parent.
		this(level, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, text);
	}

	/**
	 * Takes text as its last parameter but passes it second to the parent, followed by null and
	 * then the code. Because code and text are both Strings, a constant that swaps them still
	 * compiles.
	 */
	private SExceptionInfoWSSE(STLLevel level, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific, String text) {
		super(level, text, null, code, clientServer, externReturnable, protSpecific);
	}
}
