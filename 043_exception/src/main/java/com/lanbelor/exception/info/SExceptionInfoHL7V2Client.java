/*
 * Declares the HL7 v2 client error entries as constants built through one private constructor.
 * That constructor makes each entry an internal server fault that is not protocol specific, at
 * ERROR level. Codes run from HL7V2C-0001 to HL7V2C-0012 in declaration order.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of the HL7 v2 client. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoHL7V2Client extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoHL7V2Client ReceivedFailedResponse = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0001", "Received failed response");
	public static final SExceptionInfoHL7V2Client RiquiredRspIsNull = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0002", "Riquired rsp is null");
	/**
	 * TCPEChannelIsNotOpen, TCPEChannelIsNotWritable and TCPEChannelIsNull (HL7V2C-0003 to
	 * HL7V2C-0005) give each channel condition its own code. UnableToConnectToTCPE (HL7V2C-0006)
	 * is kept apart from all three.
	 */
	public static final SExceptionInfoHL7V2Client TCPEChannelIsNotOpen = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0003", "TCPE channel is not open");
	public static final SExceptionInfoHL7V2Client TCPEChannelIsNotWritable = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0004", "TCPE channel is not writable");
	public static final SExceptionInfoHL7V2Client TCPEChannelIsNull = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0005", "TCPE channel is null");
	public static final SExceptionInfoHL7V2Client UnableToConnectToTCPE = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0006", "Unable to connect to TCPE");
	/**
	 * The reading failures are split three ways: from a message (0007), of a segment (0008) and
	 * through a terser (0009). Each keeps a distinct code.
	 */
	public static final SExceptionInfoHL7V2Client UnableToReadDataFromMessage = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0007", "Unable to read data from message");
	public static final SExceptionInfoHL7V2Client UnableToReadSegment = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0008", "Unable to read segment");
	public static final SExceptionInfoHL7V2Client UnableToReadValueUsingTerser = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0009", "Unable to read value using terser");
	public static final SExceptionInfoHL7V2Client UnableToWriteDataToChannel = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0010", "Unable to write data to channel");
	/**
	 * UnexpectedError is HL7V2C-0011 here. The same constant name exists in the HL7 v3 client, PAP
	 * and STS catalogues with other codes, so the class name decides which one a reference means.
	 */
	public static final SExceptionInfoHL7V2Client UnexpectedError = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0011", "Unexpected error");
	public static final SExceptionInfoHL7V2Client ValidatedValueIsNull = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "HL7V2C-0012", "Validated value is null");
	//@formatter:on

	private SExceptionInfoHL7V2Client(STLLevel level, String code, String text) {
		// The superclass expects text before code, with null in the slot between them.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
