/*
 * Declares the policy administration error entries as constants built by one private constructor.
 * That constructor makes each entry an internal server fault, not protocol specific, at ERROR
 * level. Codes run from PAP-0001 to PAP-0006.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of policy administration. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoPAP extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoPAP InvalidPolicySetCount = new SExceptionInfoPAP(STLLevel.ERROR, "PAP-0001", "Invalid policy set count");
	/**
	 * InvalidPolicySetCount (PAP-0001), InvalidXACMLPolicySet (PAP-0002) and XACMLPolicySetIsNull
	 * (PAP-0006) report a wrong count, an invalid set and a null set as three distinct codes.
	 */
	public static final SExceptionInfoPAP InvalidXACMLPolicySet = new SExceptionInfoPAP(STLLevel.ERROR, "PAP-0002", "Invalid XACML policy set");
	public static final SExceptionInfoPAP UnableToAccessConfigEntry = new SExceptionInfoPAP(STLLevel.ERROR, "PAP-0003", "Unable to access config entry");
	/**
	 * UnexpectedError and UnableToAccessConfigEntry share their names with constants in other
	 * catalogues, which carry different codes. A static import of two such classes would make the
	 * bare name ambiguous.
	 */
	public static final SExceptionInfoPAP UnexpectedError = new SExceptionInfoPAP(STLLevel.ERROR, "PAP-0004", "Unexpected error");
	public static final SExceptionInfoPAP UnknownPolicyIdentifier = new SExceptionInfoPAP(STLLevel.ERROR, "PAP-0005", "Unknown policy identifier");
	public static final SExceptionInfoPAP XACMLPolicySetIsNull = new SExceptionInfoPAP(STLLevel.ERROR, "PAP-0006", "XACML policy set is null");
	//@formatter:on

	private SExceptionInfoPAP(STLLevel level, String code, String text) {
		// The superclass expects text before code, with null in the slot between them.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
