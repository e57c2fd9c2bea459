/*
 * Declares the HL7 v2 server error entries as constants built through two private constructors.
 * The three-argument constructor supplies server fault, not externally returnable and not protocol
 * specific, then delegates to the six-argument one, which forwards everything to the superclass.
 * All entries use the short form except Hl7MessageProcessingFailed, which passes its flags
 * explicitly and is the only one here marked externally returnable. Every entry is at ERROR level,
 * and codes run from HL7V2S-0001 to HL7V2S-0032 in declaration order.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of the HL7 v2 server. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoHL7V2Server extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoHL7V2Server ErrorMappingValuesFromMsgForDTO = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0001", "Error mapping values from msg for DTO");
	public static final SExceptionInfoHL7V2Server ErrorSerializingMessageForFQ = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0002", "Error serializing message for FQ");
	public static final SExceptionInfoHL7V2Server HapiMessageAlreadyCreated = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0003", "Hapi message already created");
	/**
	 * Built with the six-argument constructor: it is still a server fault and not protocol
	 * specific, but it is ExternalReturnable.YES. Unlike every other entry here, its code and text
	 * are therefore flagged as fit for a caller outside. Changing its flags means editing this
	 * call, not the short constructor.
	 */
	public static final SExceptionInfoHL7V2Server Hl7MessageProcessingFailed = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0004", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.NO, "Hl7 message processing failed");
	/**
	 * This entry, NoTransOrServiceFoundForServer (HL7V2S-0012) and
	 * ServicesAndTransactionsConfiguredForServer (HL7V2S-0014) all concern the services and
	 * transactions of a server. They keep separate codes, so each case can be told apart by code
	 * alone.
	 */
	public static final SExceptionInfoHL7V2Server HL7V2ErrorsNotHandledByServiceOrTransaction = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0005", "HL7 V2 errors not handled by service or transaction");
	/**
	 * This entry, MsgIDInResponseIsNull (HL7V2S-0008) and ResponseMessageIsNull (HL7V2S-0013) each
	 * stand for a different null value on the response side.
	 */
	public static final SExceptionInfoHL7V2Server HL7V2RspIsNullAfterTransactionProcessing = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0006", "HL7 V2 rsp is null after transaction processing");
	/**
	 * This entry and NoMessageStartReceived (HL7V2S-0009) name conditions on the start and end of
	 * a message. They are kept apart from UnableToParseToHapiMessage (HL7V2S-0020).
	 */
	public static final SExceptionInfoHL7V2Server MessageTerminatorNotFollowedByReturn = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0007", "Message terminator not followed by return");
	public static final SExceptionInfoHL7V2Server MsgIDInResponseIsNull = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0008", "Msg ID in response is null");
	public static final SExceptionInfoHL7V2Server NoMessageStartReceived = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0009", "No message start received");
	/**
	 * The NORq and NORsp entries split the same missing-message case by direction: request at
	 * HL7V2S-0010 and response at HL7V2S-0011. In the same way, the MRG and PID entries split the
	 * unique-resolve case at HL7V2S-0022 and HL7V2S-0023.
	 */
	public static final SExceptionInfoHL7V2Server NORqMessagetToTransformAvailable = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0010", "NO rq messaget to transform available");
	public static final SExceptionInfoHL7V2Server NORspMessagetToTransformAvailable = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0011", "NO rsp messaget to transform available");
	public static final SExceptionInfoHL7V2Server NoTransOrServiceFoundForServer = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0012", "No trans or service found for server");
	public static final SExceptionInfoHL7V2Server ResponseMessageIsNull = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0013", "Response message is null");
	public static final SExceptionInfoHL7V2Server ServicesAndTransactionsConfiguredForServer = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0014", "Services and transactions configured for server");
	/**
	 * UnableToAccessConfigEntry also exists in the PAP and STS catalogues, as PAP-0003 and
	 * STS-0029. The class name picks which one is meant.
	 */
	public static final SExceptionInfoHL7V2Server UnableToAccessConfigEntry = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0015", "Unable to access config entry");
	public static final SExceptionInfoHL7V2Server UnableToCreateResponse = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0016", "Unable to create response");
	public static final SExceptionInfoHL7V2Server UnableToCreateSuccessACK = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0017", "Unable to create success ACK");
	public static final SExceptionInfoHL7V2Server UnableToCreateV2ErrorRsp = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0018", "Unable to create V2 error rsp");
	public static final SExceptionInfoHL7V2Server UnableToEncodeFromHapiMessage = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0019", "Unable to encode from hapi message");
	public static final SExceptionInfoHL7V2Server UnableToParseToHapiMessage = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0020", "Unable to parse to hapi message");
	public static final SExceptionInfoHL7V2Server UnableToReadMsgIDFromResponse = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0021", "Unable to read msg ID from response");
	public static final SExceptionInfoHL7V2Server UnableToResolveUniqueMRGWithDomain = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0022", "Unable to resolve unique MRG with domain");
	public static final SExceptionInfoHL7V2Server UnableToResolveUniquePIDWithDomain = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0023", "Unable to resolve unique PID with domain");
	public static final SExceptionInfoHL7V2Server UnableToSelectV2Client = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0024", "Unable to select V2 client");
	public static final SExceptionInfoHL7V2Server UnableToSetNewMsgID = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0025", "Unable to set new msg ID");
	public static final SExceptionInfoHL7V2Server UnableToTranformV2Message = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0026", "Unable to tranform V2 message");
	public static final SExceptionInfoHL7V2Server UnableToWriteResponse = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0027", "Unable to write response");
	public static final SExceptionInfoHL7V2Server UnableToWriteToOutputStream = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0028", "Unable to write to output stream");
	/**
	 * ValidatedValueMaxLengthExceeded (HL7V2S-0029) is a narrower case than ValueValidationFailed
	 * (HL7V2S-0030). Keeping both gives a length overrun its own code.
	 */
	public static final SExceptionInfoHL7V2Server ValidatedValueMaxLengthExceeded = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0029", "Validated value max length exceeded");
	public static final SExceptionInfoHL7V2Server ValueValidationFailed = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0030", "Value validation failed");
	public static final SExceptionInfoHL7V2Server WrongHandlerExcectionClassInstance = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0031", "Wrong handler excection class instance");
	/**
	 * WrongResponseMsgID differs from UnableToReadMsgIDFromResponse (HL7V2S-0021) and
	 * MsgIDInResponseIsNull (HL7V2S-0008): its text reports an ID that is wrong rather than
	 * unreadable or null.
	 */
	public static final SExceptionInfoHL7V2Server WrongResponseMsgID = new SExceptionInfoHL7V2Server(STLLevel.ERROR, "HL7V2S-0032", "Wrong response msg ID");
	//@formatter:on

	private SExceptionInfoHL7V2Server(STLLevel level, String code, String text) {
		// Supplies the defaults shared by every entry except Hl7MessageProcessingFailed and
		// delegates with this(...), so the superclass is called from only one constructor.
		this(level, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, text);
	}

	private SExceptionInfoHL7V2Server(STLLevel level, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific, String text) {
		// Text goes before code in the superclass call, with null between them, the reverse of the
		// order the two constructors here take. Since both are String, a swap would still compile.
		super(level, text, null, code, clientServer, externReturnable, protSpecific);
	}
}
