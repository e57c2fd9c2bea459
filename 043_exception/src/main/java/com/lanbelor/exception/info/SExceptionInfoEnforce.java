/*
 * Declares the access-enforcement error entries through two private constructors. The
 * three-argument constructor fills in server fault, not returnable and not protocol specific, then
 * delegates to the six-argument one, which forwards to the superclass. Codes run from ENF-0001 to
 * ENF-0004.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of access policy enforcement. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoEnforce extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoEnforce AccessDenied = new SExceptionInfoEnforce(STLLevel.ERROR, "ENF-0001", ClientServerFault.CLIENT, ExternalReturnable.YES, ProtocolSpecificError.NO, "Access denied");
	/**
	 * AccessDenied, declared just above, is the only entry here marked as a client fault and
	 * externally returnable. This entry and the two after it take the defaults of the short
	 * constructor.
	 */
	public static final SExceptionInfoEnforce AuthorInstitutionSubSetDoesNotMatchAssertionOrgID = new SExceptionInfoEnforce(STLLevel.ERROR, "ENF-0002", "Author institution sub set does not match assertion org ID");
	public static final SExceptionInfoEnforce PolicyCacheIsNullUnableToLoadRefPolicies = new SExceptionInfoEnforce(STLLevel.ERROR, "ENF-0003", "Policy cache is null unable to load ref policies");
	public static final SExceptionInfoEnforce UnsupportedAction = new SExceptionInfoEnforce(STLLevel.ERROR, "ENF-0004", "Unsupported action");
	//@formatter:on

	private SExceptionInfoEnforce(STLLevel level, String code, String text) {
		// Delegating with this(...) keeps the superclass call in one place, so both constructors
		// feed it the same argument order.
		this(level, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, text);
	}

	private SExceptionInfoEnforce(STLLevel level, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific, String text) {
		// Text goes before code, with null between them, the reverse of the order both
		// constructors here take.
		super(level, text, null, code, clientServer, externReturnable, protSpecific);
	}
}
