/*
 * Logical AND over the filters, stopping at the first one that fails.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Matches when all filters of the group match.
 */
public class COBIteratorFilterGroup implements COBIteratorFilter {

	private final COBIteratorFilter[] filters;

	public COBIteratorFilterGroup(COBIteratorFilter... filters) {
		this.filters = filters;
	}

	@Override
	public boolean matches(CodeObject c) {
		for (COBIteratorFilter f : filters) {
			if (!f.matches(c)) {
				return false;
			}
		}
		// Also reached with no filters, so an empty group matches everything.
		return true;
	}
}
