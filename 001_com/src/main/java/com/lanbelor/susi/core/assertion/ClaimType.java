package com.lanbelor.susi.core.assertion;

import com.lanbelor.codesystem.model.CI;

/**
 * One additional claim requested with a token (a child of an "additionalClaims" element of an
 * assertion issuer configuration), described by its attributes.
 */
public class ClaimType extends CI {

	private static final long serialVersionUID = 1L;
}
