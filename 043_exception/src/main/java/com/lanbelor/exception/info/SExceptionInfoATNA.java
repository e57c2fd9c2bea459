package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of ATNA transport. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoATNA extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoATNA UnableToResolveHostAndAddress = new SExceptionInfoATNA(STLLevel.ERROR, "ATNA-0001", "Unable to resolve host and address");
	public static final SExceptionInfoATNA UnableToSendAuditMessage = new SExceptionInfoATNA(STLLevel.ERROR, "ATNA-0002", "Unable to send audit message");
	//@formatter:on

	private SExceptionInfoATNA(STLLevel level, String code, String text) {
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
