package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.List;

/**
 * Iterates the children that match a filter.
 */
public class IteratorCOBFilter<T> extends IteratorCOBImpl<T> {

	public IteratorCOBFilter(COBIteratorFilter filter, List<? extends CodeObject> childs) {
		super(filter, childs);
	}
}
