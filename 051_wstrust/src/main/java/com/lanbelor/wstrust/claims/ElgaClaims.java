package com.lanbelor.wstrust.claims;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The claims of a WS-Trust request (ELGA style): each claim a name, an XML schema data type and a
 * value, written by WSTrustRSTBuilder as ClaimType children of wst:Claims.
 */
public class ElgaClaims {

	private final List<Object[]> claims = new ArrayList<>();

	public void add(URI claimType, URI dataType, String value) {
		claims.add(new Object[] { claimType, dataType, value });
	}

	/** New ClaimType elements of the claims, in the order they were added. */
	public List<ClaimType> getClaimTypes() {
		List<ClaimType> claimTypes = new ArrayList<>();
		for (Object[] c : claims) {
			ClaimType claim = new ClaimType.Builder().buildObject(ClaimType.ELEMENT_NAME);
			claim.setName((URI) c[0]);
			claim.setDataType((URI) c[1]);
			ClaimValue claimValue = new ClaimValue.Builder().buildObject(ClaimValue.ELEMENT_NAME);
			claimValue.setValue((String) c[2]);
			claim.setValue(claimValue);
			claimTypes.add(claim);
		}
		return claimTypes;
	}
}
