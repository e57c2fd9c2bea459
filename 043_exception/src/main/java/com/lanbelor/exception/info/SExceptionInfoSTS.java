/*
 * Declares the security token service error entries as constants, all built by one private
 * constructor. That constructor fixes every entry as a server fault that is not externally
 * returnable and not protocol specific. The constants therefore differ only in code and text, and
 * all are at ERROR level. Codes run from STS-0001 to STS-0063 in declaration order. The entries
 * fall into groups: null inputs, too-many and none counts, time checks, creating each kind of RST
 * and processing each kind via the SOAP client.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of the security token service. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoSTS extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoSTS ActionIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0001", "Action is null");
	public static final SExceptionInfoSTS CallingFacadeIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0002", "Calling facade is null");
	public static final SExceptionInfoSTS CallingServiceIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0003", "Calling service is null");
	public static final SExceptionInfoSTS ClaimsProcessingError = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0004", "Claims processing error");
	public static final SExceptionInfoSTS CodeNotFoundInSchemeSet = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0005", "Code not found in scheme set");
	/**
	 * The text names both settings, so it is the combination of a delegation name ID without a
	 * delegation conf method that this entry reports.
	 */
	public static final SExceptionInfoSTS DelegationNameIDConfiguredForTokenIssuerButNoDelegationConfMethodConfigured = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0006", "Delegation name ID configured for token issuer but no delegation conf method configured");
	public static final SExceptionInfoSTS GenericProcessingException = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0007", "Generic processing exception");
	/**
	 * MaxAllowedLifeTimeExceeded (STS-0008) is separate from the four Suggested entries (STS-0021
	 * to STS-0024). A lifetime limit and a bad created or expires time therefore keep distinct
	 * codes.
	 */
	public static final SExceptionInfoSTS MaxAllowedLifeTimeExceeded = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0008", "Max allowed life time exceeded");
	/**
	 * Counts in the RST and RSTR each have two entries. MultipleAssertionReceivedInTheRST
	 * (STS-0009) pairs with NOAssertionReceivedInTheRST (STS-0012), and
	 * MultipleRequestSecurityTokenResponsesReceivedInRSTR (STS-0010) pairs with
	 * NORequestSecurityTokenResponseReceivedInRSTR (STS-0013). Too many and none are thus told
	 * apart.
	 */
	public static final SExceptionInfoSTS MultipleAssertionReceivedInTheRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0009", "Multiple assertion received in the RST");
	public static final SExceptionInfoSTS MultipleRequestSecurityTokenResponsesReceivedInRSTR = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0010", "Multiple request security token responses received in RSTR");
	/**
	 * MultiValueRequestedFromSingleValueResolver (STS-0011) stands apart from the null and
	 * not-found entries. Its text reports a mismatch between the values asked for and what a
	 * single value resolver gives.
	 */
	public static final SExceptionInfoSTS MultiValueRequestedFromSingleValueResolver = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0011", "Multi value requested from single value resolver");
	public static final SExceptionInfoSTS NOAssertionReceivedInTheRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0012", "NO assertion received in the RST");
	public static final SExceptionInfoSTS NORequestSecurityTokenResponseReceivedInRSTR = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0013", "NO request security token response received in RSTR");
	/**
	 * PatientIDIsNull, RequestedRoleIsNull and ValueOfCOBIsNull follow the same null-value pattern
	 * as STS-0001 to STS-0003. They sit at their own places in the list, so their codes are
	 * STS-0014, STS-0015 and STS-0062.
	 */
	public static final SExceptionInfoSTS PatientIDIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0014", "Patient ID is null");
	public static final SExceptionInfoSTS RequestedRoleIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0015", "Requested role is null");
	/**
	 * The SAML attribute entries come in two sets: STS-0016 to STS-0018 without a token issuer in
	 * the name, and STS-0026 and STS-0027 with one. Each set has its own codes for null keys and
	 * for a null container or value.
	 */
	public static final SExceptionInfoSTS RequestedSAMLAttributeResourceNotFound = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0016", "Requested SAML attribute resource not found");
	public static final SExceptionInfoSTS SAMLAttributeResourceContainerKeysAreNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0017", "SAML attribute resource container keys are null");
	public static final SExceptionInfoSTS SAMLAttributeValueResourceContainerIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0018", "SAML attribute value resource container is null");
	/**
	 * STSMultiplePoliciesFoundInBPPC (STS-0019) and STSNOPolicyFoundInBPPC (STS-0020) split the
	 * policy lookup into a too-many case and a none case, in the same way as the RST and RSTR
	 * pairs.
	 */
	public static final SExceptionInfoSTS STSMultiplePoliciesFoundInBPPC = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0019", "STS multiple policies found in BPPC");
	public static final SExceptionInfoSTS STSNOPolicyFoundInBPPC = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0020", "STSNO policy found in BPPC");
	/**
	 * The four Suggested entries (STS-0021 to STS-0024) cover four cases: created time beyond the
	 * future drift, created time beyond the past drift, expires before created, and expires before
	 * now. Each has its own code.
	 */
	public static final SExceptionInfoSTS SuggestedCreatedTimeIsOutsideOfFutureTimeDrift = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0021", "Suggested created time is outside of future time drift");
	public static final SExceptionInfoSTS SuggestedCreatedTimeIsOutsideOfPastTimeDrift = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0022", "Suggested created time is outside of past time drift");
	public static final SExceptionInfoSTS SuggestedExpiresIsSmallerCreated = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0023", "Suggested expires is smaller created");
	public static final SExceptionInfoSTS SuggestedExpiresIsSmallerNow = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0024", "Suggested expires is smaller now");
	public static final SExceptionInfoSTS TokenIssuerInstanceMapIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0025", "Token issuer instance map is null");
	public static final SExceptionInfoSTS TokenIssuerSAMLAttributeResourceContainerKeysAreNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0026", "Token issuer SAML attribute resource container keys are null");
	public static final SExceptionInfoSTS TokenIssuerSAMLAttributeResourceContainerValueIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0027", "Token issuer SAML attribute resource container value is null");
	/**
	 * Lookups are split into accessing a code item of a mapping resource (STS-0028), accessing a
	 * config entry (STS-0029) and getting a code item from a code (STS-0043). The config entry
	 * name recurs in the PAP and HL7 v2 server catalogues with other codes.
	 */
	public static final SExceptionInfoSTS UnableToAccessCodeItemOfMappingResource = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0028", "Unable to access code item of mapping resource");
	public static final SExceptionInfoSTS UnableToAccessConfigEntry = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0029", "Unable to access config entry");
	public static final SExceptionInfoSTS UnableToConvertPolicyByteDataToXML = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0030", "Unable to convert policy byte data to XML");
	public static final SExceptionInfoSTS UnableToCreateAssertionFromContext = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0031", "Unable to create assertion from context");
	/**
	 * STS-0032 to STS-0042 each report a failure to create one kind of RST. The kinds are cancel,
	 * issue generic, HCP, mandate1, mandate2, service, treatment, user1, user2, renew and
	 * validate: eleven in all, one code each.
	 */
	public static final SExceptionInfoSTS UnableToCreateCancelAssertionRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0032", "Unable to create cancel assertion RST");
	public static final SExceptionInfoSTS UnableToCreateIssueGenericRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0033", "Unable to create issue generic RST");
	public static final SExceptionInfoSTS UnableToCreateIssueHCPRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0034", "Unable to create issue HCPRST");
	public static final SExceptionInfoSTS UnableToCreateIssueMandate1RST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0035", "Unable to create issue mandate1 RST");
	public static final SExceptionInfoSTS UnableToCreateIssueMandate2RST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0036", "Unable to create issue mandate2 RST");
	public static final SExceptionInfoSTS UnableToCreateIssueServiceRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0037", "Unable to create issue service RST");
	public static final SExceptionInfoSTS UnableToCreateIssueTreatmentRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0038", "Unable to create issue treatment RST");
	public static final SExceptionInfoSTS UnableToCreateIssueUser1RST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0039", "Unable to create issue user1 RST");
	public static final SExceptionInfoSTS UnableToCreateIssueUser2RST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0040", "Unable to create issue user2 RST");
	public static final SExceptionInfoSTS UnableToCreateReNewAssertionRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0041", "Unable to create re new assertion RST");
	public static final SExceptionInfoSTS UnableToCreateValidateAssertionRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0042", "Unable to create validate assertion RST");
	public static final SExceptionInfoSTS UnableToGetCodeItemFromCode = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0043", "Unable to get code item from code");
	/**
	 * UnableToIssueGenericTreatmentAssertionRST (STS-0044) covers the generic treatment RST. That
	 * kind has no UnableToCreate entry of its own in the STS-0032 to STS-0042 run.
	 */
	public static final SExceptionInfoSTS UnableToIssueGenericTreatmentAssertionRST = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0044", "Unable to issue generic treatment assertion RST");
	/**
	 * UnableToLoadSSLConfigForTokenIssuer (STS-0045) and UnableToPerformThreadedProcessing
	 * (STS-0046) sit between the create run and the SOAP client run, so the two runs are not
	 * numbered back to back.
	 */
	public static final SExceptionInfoSTS UnableToLoadSSLConfigForTokenIssuer = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0045", "Unable to load SSL config for token issuer");
	public static final SExceptionInfoSTS UnableToPerformThreadedProcessing = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0046", "Unable to perform threaded processing");
	/**
	 * STS-0047 to STS-0058 mirror the create entries, one for each RST kind processed via the SOAP
	 * client, with generic treatment added at STS-0049. A create failure and a processing failure
	 * for the same kind thus carry different codes; HCP, for example, gives STS-0034 on creation
	 * and STS-0050 on processing.
	 */
	public static final SExceptionInfoSTS UnableToProcessCancelAssertoinRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0047", "Unable to process cancel assertoin RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueGenericRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0048", "Unable to process issue generic RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueGenericTreatmentIssueRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0049", "Unable to process issue generic treatment issue RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueHCPIssueRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0050", "Unable to process issue HCP issue RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueMandate1IssueRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0051", "Unable to process issue mandate1 issue RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueMandate2IssueRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0052", "Unable to process issue mandate2 issue RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueServiceIssueRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0053", "Unable to process issue service issue RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueTreatmentIssueRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0054", "Unable to process issue treatment issue RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueUser1IssueRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0055", "Unable to process issue user1 issue RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessIssueUser2IssueRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0056", "Unable to process issue user2 issue RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessRenewAssertoinRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0057", "Unable to process renew assertoin RST via SOAP client");
	public static final SExceptionInfoSTS UnableToProcessValidateAssertoinRSTViaSOAPClient = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0058", "Unable to process validate assertoin RST via SOAP client");
	/**
	 * UnableToResolvePoUWithAssetionTypes (STS-0059) and UnableToSetAuthInstant (STS-0060) follow
	 * the SOAP client run as separate codes.
	 */
	public static final SExceptionInfoSTS UnableToResolvePoUWithAssetionTypes = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0059", "Unable to resolve po u with assetion types");
	public static final SExceptionInfoSTS UnableToSetAuthInstant = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0060", "Unable to set auth instant");
	/**
	 * UnexpectedError is STS-0061 here. The same constant name exists in the HL7 v2 client, HL7 v3
	 * client and PAP catalogues with other codes, so a static import of more than one would clash
	 * and the class name must be given.
	 */
	public static final SExceptionInfoSTS UnexpectedError = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0061", "Unexpected error");
	public static final SExceptionInfoSTS ValueOfCOBIsNull = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0062", "Value of COB is null");
	public static final SExceptionInfoSTS WrongServiceClassInstance = new SExceptionInfoSTS(STLLevel.ERROR, "STS-0063", "Wrong service class instance");
	//@formatter:on

	private SExceptionInfoSTS(STLLevel level, String code, String text) {
		// Text goes before code in the superclass call, with null between them, the reverse of
		// this constructor's order. Both are String, so a swap would compile without warning.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
