package com.lanbelor.xds.query.stored.parameter;

/** A code and its coding scheme, written code^^scheme in a stored query. */
public class CodeSchema {

	private final String code;
	private final String scheme;

	public CodeSchema(String code, String scheme) {
		this.code = code;
		this.scheme = scheme;
	}

	@Override
	public String toString() {
		return code + "^^" + scheme;
	}
}
