/*
 * Defines a fixed catalogue of WS-Trust error descriptors as public static final constants, all
 * built once when the class is initialized. Both constructors are private, so no other instances
 * of this type can be made. Numbered entries go through the short constructor, which fills in
 * server-side, non-returnable, non-protocol-specific defaults. The three fault-code entries pass
 * every flag explicitly. Both paths end in one call to the superclass constructor with the level,
 * text, code and the three flags.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of WS-Trust (WST_ ones carry the WS-Trust fault code). Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoWST extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoWST ActAsAssertionReferenceIsNull = new SExceptionInfoWST(STLLevel.ERROR, "WST-0001", "Act as assertion reference is null");
	/**
	 * Numbered entries carry codes WST-0001 to WST-0025 in declaration order, all at ERROR level;
	 * the next unused numbered code in this file is WST-0026.
	 */
	public static final SExceptionInfoWST CommunityEndpointNotFoundInRSTR = new SExceptionInfoWST(STLLevel.ERROR, "WST-0002", "Community endpoint not found in RSTR");
	public static final SExceptionInfoWST MultipleTokensReceivedInRSTROnlyOneExpected = new SExceptionInfoWST(STLLevel.ERROR, "WST-0003", "Multiple tokens received in RSTR only one expected");
	public static final SExceptionInfoWST NoTokenReceivedInRSTR = new SExceptionInfoWST(STLLevel.ERROR, "WST-0004", "No token received in RSTR");
	public static final SExceptionInfoWST NoValidAssertionToRead = new SExceptionInfoWST(STLLevel.ERROR, "WST-0005", "No valid assertion to read");
	public static final SExceptionInfoWST NOValidURIFormat = new SExceptionInfoWST(STLLevel.ERROR, "WST-0006", "NO valid URI format");
	public static final SExceptionInfoWST PatIdOfRstDoesNotEqualPatIdOfAssertion = new SExceptionInfoWST(STLLevel.ERROR, "WST-0007", "Pat id of rst does not equal pat id of assertion");
	public static final SExceptionInfoWST PatientIdentifierIsNull = new SExceptionInfoWST(STLLevel.ERROR, "WST-0008", "Patient identifier is null");
	/**
	 * Paired with the next entry: this one is for a validate RSTR whose status has no code, and
	 * WST-0010 is for one with no status at all.
	 */
	public static final SExceptionInfoWST ReceivedNoStatusCodeInValidateRSTR = new SExceptionInfoWST(STLLevel.ERROR, "WST-0009", "Received no status code in validate RSTR");
	public static final SExceptionInfoWST ReceivedNoStatusInValidateRSTR = new SExceptionInfoWST(STLLevel.ERROR, "WST-0010", "Received no status in validate RSTR");
	public static final SExceptionInfoWST RemoteAssertionValidationFailed = new SExceptionInfoWST(STLLevel.ERROR, "WST-0011", "Remote assertion validation failed");
	public static final SExceptionInfoWST RSTRC_IsNull = new SExceptionInfoWST(STLLevel.ERROR, "WST-0012", "RSTRC is null");
	public static final SExceptionInfoWST RSTRCIncludesNoRequestedTokenCancelled = new SExceptionInfoWST(STLLevel.ERROR, "WST-0013", "RSTRC includes no requested token cancelled");
	public static final SExceptionInfoWST TokenTypeIsNull = new SExceptionInfoWST(STLLevel.ERROR, "WST-0014", "Token type is null");
	public static final SExceptionInfoWST UnableToGetRquestTypeFromRST = new SExceptionInfoWST(STLLevel.ERROR, "WST-0015", "Unable to get rquest type from RST");
	public static final SExceptionInfoWST UnableToGetTokenTypeFromRST = new SExceptionInfoWST(STLLevel.ERROR, "WST-0016", "Unable to get token type from RST");
	/**
	 * Two near-identical entries: WST-0017 is for the RSTRC and WST-0018 for the RSTR, so pick by
	 * the message being marshalled.
	 */
	public static final SExceptionInfoWST UnableToMarshallRSTRCToElement = new SExceptionInfoWST(STLLevel.ERROR, "WST-0017", "Unable to marshall RSTRC to element");
	public static final SExceptionInfoWST UnableToMarshallRSTRToElement = new SExceptionInfoWST(STLLevel.ERROR, "WST-0018", "Unable to marshall RSTR to element");
	/**
	 * Lifetime pair: WST-0019 is for the created value of the RST and WST-0020 for the expires
	 * value.
	 */
	public static final SExceptionInfoWST UnableToReadLifeTimeCreatedFromTheRST = new SExceptionInfoWST(STLLevel.ERROR, "WST-0019", "Unable to read life time created from the RST");
	public static final SExceptionInfoWST UnableToReadLifeTimeExpiresFromTheRST = new SExceptionInfoWST(STLLevel.ERROR, "WST-0020", "Unable to read life time expires from the RST");
	public static final SExceptionInfoWST UnableToUnmarshalTheRST = new SExceptionInfoWST(STLLevel.ERROR, "WST-0021", "Unable to unmarshal the RST");
	public static final SExceptionInfoWST WrongAssertionReferenceObjectType = new SExceptionInfoWST(STLLevel.ERROR, "WST-0022", "Wrong assertion reference object type");
	/**
	 * Three URI-syntax entries differ only in message and direction: for RST (WST-0023), for RSTR
	 * (WST-0024) and from RST (WST-0025).
	 */
	public static final SExceptionInfoWST WrongUriSyntaxForRST = new SExceptionInfoWST(STLLevel.ERROR, "WST-0023", "Wrong uri syntax for RST");
	public static final SExceptionInfoWST WrongUriSyntaxForRSTR = new SExceptionInfoWST(STLLevel.ERROR, "WST-0024", "Wrong uri syntax for RSTR");
	public static final SExceptionInfoWST WrongUriSyntaxFromRST = new SExceptionInfoWST(STLLevel.ERROR, "WST-0025", "Wrong uri syntax from RST");
	/**
	 * From here the code is the WS-Trust fault code string itself, e.g. "wst:InvalidRequest", and
	 * the flags are set explicitly: CLIENT fault and ExternalReturnable.YES, unlike the numbered
	 * entries above, yet ProtocolSpecificError.NO.
	 */
	public static final SExceptionInfoWST WST_InvalidRequest = new SExceptionInfoWST(STLLevel.ERROR, "wst:InvalidRequest", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "The request was invalid or malformed");
	public static final SExceptionInfoWST WST_InvalidTimeRange = new SExceptionInfoWST(STLLevel.ERROR, "wst:InvalidTimeRange", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "The requested time range is invalid or unsupported");
	public static final SExceptionInfoWST WST_RequestFailed = new SExceptionInfoWST(STLLevel.ERROR, "wst:RequestFailed", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "The specified request failed");
	//@formatter:on

	private SExceptionInfoWST(STLLevel level, String code, String text) {
		// Supplies the defaults for every numbered entry; e.g. WST-0012 RSTRC_IsNull becomes
		// SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO without stating them.
		this(level, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, text);
	}

	private SExceptionInfoWST(STLLevel level, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific, String text) {
		// The superclass takes text before code, with null between them, which is the reverse of
		// this constructor's parameter order; swapping code and text here would store the message
		// as the code.
		super(level, text, null, code, clientServer, externReturnable, protSpecific);
	}
}
