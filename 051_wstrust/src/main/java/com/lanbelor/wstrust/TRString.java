package com.lanbelor.wstrust;

/**
 * A reference to a treatment relationship (contact) of the TRS by its TRID; the TRS hands it out in
 * the wst:RequestedAttachedReference of its answer (see WSTrustUtilities.getTRID).
 */
public class TRString extends TokenReference {

	public static final String TRID_VALUE_TYPE = "urn:tiani-spirit:bes:2013:trid";

	public TRString(String trid) {
		super(TRID_VALUE_TYPE);
		setReference(trid);
	}
}
