package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of audit signing. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoA2R2 extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoA2R2 CN_SIGN_AUDIT = new SExceptionInfoA2R2(STLLevel.ERROR, "A2R2-0001", "Unable to sign audit");
	public static final SExceptionInfoA2R2 SIGNATURE_NOT_VALID = new SExceptionInfoA2R2(STLLevel.ERROR, "A2R2-0002", "Signature not valid");
	//@formatter:on

	private SExceptionInfoA2R2(STLLevel level, String code, String text) {
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
