package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Matches the active code objects (attribute active, default true).
 */
public class COBIteratorFilterActive implements COBIteratorFilter {

	@Override
	public boolean matches(CodeObject c) {
		return c.isActive();
	}
}
