package com.lanbelor.generalpurpose.utils.hl7;

/**
 * HL7 CX patient id: id^checkDigit^scheme^nameSpace&domain&aaType^patIDType. As HL7 v3 II the
 * domain is the root and the id the extension.
 */
public class PatIdImpl implements PatIDCX {

	private final String id, domain, aaType, nameSpace, patIDType;

	/** Parses a CX string; the id and the domain (CX.4.2) must be present. */
	public PatIdImpl(String cx) {
		if (cx == null)
			throw new IllegalArgumentException("patient id is null");
		String[] c = cx.split("\\^", -1);
		String[] aa = c.length > 3 ? c[3].split("&", -1) : new String[0];
		this.id = c[0];
		this.nameSpace = aa.length > 0 ? aa[0] : "";
		this.domain = aa.length > 1 ? aa[1] : "";
		this.aaType = aa.length > 2 ? aa[2] : "";
		this.patIDType = c.length > 4 ? c[4] : "";
		if (id.isEmpty() || domain.isEmpty())
			throw new IllegalArgumentException("not a CX patient id with id and assigning authority :" + cx);
	}

	public PatIdImpl(String id, String domain, String aaType, String nameSpace, String patIDType) {
		this.id = id;
		this.domain = domain;
		this.aaType = aaType;
		this.nameSpace = nameSpace;
		this.patIDType = patIDType;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public String getAssigningAuthorityType() {
		return aaType;
	}

	@Override
	public String getNameSpace() {
		return nameSpace;
	}

	@Override
	public String getPatIDType() {
		return patIDType;
	}

	/** ISO when no type is known. */
	@Override
	public String getXdsCX() {
		return id + "^^^&" + domain + "&" + (aaType == null || aaType.isEmpty() ? "ISO" : aaType);
	}

	public String getRoot() {
		return domain;
	}

	public String getExtension() {
		return id;
	}

	public String getAssigningAuthorityName() {
		return nameSpace;
	}

	@Override
	public String toString() {
		return id + "^^^" + s(nameSpace) + "&" + s(domain) + "&" + s(aaType) + (s(patIDType).isEmpty() ? "" : "^" + patIDType);
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}
}
