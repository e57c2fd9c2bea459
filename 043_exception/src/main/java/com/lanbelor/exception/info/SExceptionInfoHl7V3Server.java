/*
 * Declares three fixed HL7 v3 service errors through a private constructor with fixed flags:
 * server fault, kept internal, not protocol specific. A public constructor lets callers build
 * unregistered entries with any level, text, code and flags.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of HL7 v3 services. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoHl7V3Server extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoHl7V3Server SchemaValidationFailed = new SExceptionInfoHl7V3Server(STLLevel.ERROR, "HL7V3S-0001", "Schema validation failed");
	public static final SExceptionInfoHl7V3Server SemanticValidationFailed = new SExceptionInfoHl7V3Server(STLLevel.ERROR, "HL7V3S-0002", "Semantic validation failed");
	public static final SExceptionInfoHl7V3Server V3ProcessingFailed = new SExceptionInfoHl7V3Server(STLLevel.ERROR, "HL7V3S-0003", "V3 processing failed");
	//@formatter:on

	private SExceptionInfoHl7V3Server(STLLevel level, String code, String text) {
		// Forwards to the seven-argument superclass constructor with null in the slot between text
		// and code.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}

	/** An ad-hoc entry (not registered). */
	public SExceptionInfoHl7V3Server(STLLevel level, String text, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific) {
		// Takes text before code, the reverse of the private constructor, and calls a six-argument
		// superclass constructor that has no null slot. A caller passing code first gets code and
		// text swapped without a compile error.
		super(level, text, code, clientServer, externReturnable, protSpecific);
	}
}
