/*
 * Declares the DTO error entries through one private constructor that makes every entry an
 * internal, non-protocol-specific server fault. The constants differ only in code and text, from
 * DTO-0001 to DTO-0004.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of DTO handling. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoDTO extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoDTO DuplicateMessageIdentifierReceived = new SExceptionInfoDTO(STLLevel.ERROR, "DTO-0001", "Duplicate message identifier received");
	public static final SExceptionInfoDTO ErrorCreatingBaseFwDto = new SExceptionInfoDTO(STLLevel.ERROR, "DTO-0002", "Error creating base fw dto");
	/**
	 * DuplicateMessageIdentifierReceived (DTO-0001) and UnableToInsertReceivedMessageID (DTO-0003)
	 * are separate codes, so a repeated identifier and a failed insert can be told apart.
	 */
	public static final SExceptionInfoDTO UnableToInsertReceivedMessageID = new SExceptionInfoDTO(STLLevel.ERROR, "DTO-0003", "Unable to insert received message ID");
	public static final SExceptionInfoDTO DatabaseAccessError = new SExceptionInfoDTO(STLLevel.ERROR, "DTO-0004", "Database access error");
	//@formatter:on

	private SExceptionInfoDTO(STLLevel level, String code, String text) {
		// Text precedes code in the superclass call, with null between them, unlike this
		// constructor's own parameter order.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
