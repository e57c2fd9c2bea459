package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of SOO values. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoSOO extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoSOO InternlServiceError = new SExceptionInfoSOO(STLLevel.ERROR, "SOO-0001", "Internl service error");
	public static final SExceptionInfoSOO SOOValueValitationException = new SExceptionInfoSOO(STLLevel.ERROR, "SOO-0002", "SOO value valitation exception");
	//@formatter:on

	private SExceptionInfoSOO(STLLevel level, String code, String text) {
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
