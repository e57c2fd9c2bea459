/*
 * Declares the NoeKbs client error entries through two private constructors. The three-argument
 * one fills in server fault, not returnable and not protocol specific, then delegates to the
 * six-argument one, which forwards to the superclass.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of the NoeKbs client. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoNoeKbs extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoNoeKbs NOEKBS_INTERNALERROR = new SExceptionInfoNoeKbs(STLLevel.ERROR, "NOEKBS-0001", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.NO, "Internal error of the NoeKbs client");
	/**
	 * NOEKBS_INTERNALERROR, declared above, uses the six-argument constructor to be externally
	 * returnable. This entry takes the short constructor's defaults and so stays internal.
	 */
	public static final SExceptionInfoNoeKbs NOEKBS_MISSINS_KBS = new SExceptionInfoNoeKbs(STLLevel.ERROR, "NOEKBS-0002", "Missing KBS");
	//@formatter:on

	private SExceptionInfoNoeKbs(STLLevel level, String code, String text) {
		this(level, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, text);
	}

	private SExceptionInfoNoeKbs(STLLevel level, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific, String text) {
		// Text precedes code, with null between them, in the superclass call.
		super(level, text, null, code, clientServer, externReturnable, protSpecific);
	}
}
