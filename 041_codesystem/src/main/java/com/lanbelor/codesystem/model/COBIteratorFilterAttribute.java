package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Matches the code objects whose attribute equals a value (or matches it as a regular
 * expression).
 */
public class COBIteratorFilterAttribute implements COBIteratorFilter {

	private final String attribute;
	private final String value;
	private final boolean useRegEx;

	public COBIteratorFilterAttribute(String attribute, String value, boolean useRegEx) {
		this.attribute = attribute;
		this.value = value;
		this.useRegEx = useRegEx;
	}

	@Override
	public boolean matches(CodeObject c) {
		String v = c.getAttrVal(attribute);
		return v != null && (useRegEx ? v.matches(value) : v.equals(value));
	}

	@Override
	public String toString() {
		return "@" + attribute + (useRegEx ? "~" : "=") + value;
	}
}
