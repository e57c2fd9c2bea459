package com.lanbelor.generalpurpose.utils.hl7;

/**
 * HL7 XON organization as XDS authorInstitution writes it: name^^^^^&aa&ISO^^^^orgID.
 */
public class XONObj {

	private final String name, orgID;

	public XONObj(String xon) {
		String[] c = (xon == null ? "" : xon).split("\\^", -1);
		this.name = c[0];
		this.orgID = c.length > 9 ? c[9] : "";
	}

	/** The organization id (XON.10); null when there is none, or when the name is empty and allowNullDisplay is false. */
	public String getOrgID(boolean allowNullDisplay) {
		if (orgID.isEmpty() || name.isEmpty() && !allowNullDisplay)
			return null;
		return orgID;
	}
}
