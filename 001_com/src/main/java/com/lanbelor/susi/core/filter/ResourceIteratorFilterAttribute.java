package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.susi.core.SusiObject;

/**
 * Matches the objects whose attribute equals the value (or matches it as a regular expression)
 * and, with onlyActive, that are active.
 */
public class ResourceIteratorFilterAttribute extends COBIteratorFilterAttribute {

	private final boolean onlyActive;

	public ResourceIteratorFilterAttribute(String attribute, String value, boolean useRegEx, boolean onlyActive) {
		super(attribute, value, useRegEx);
		this.onlyActive = onlyActive;
	}

	@Override
	public boolean matches(CodeObject c) {
		if (onlyActive && !(c instanceof SusiObject ? ((SusiObject) c).active() : c.isActive())) {
			return false;
		}
		return super.matches(c);
	}
}
