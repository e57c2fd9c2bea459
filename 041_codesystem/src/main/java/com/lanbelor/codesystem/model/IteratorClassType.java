package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.List;

/**
 * Iterates the children that are instances of a class.
 */
public class IteratorClassType<T> extends IteratorCOBImpl<T> {

	public IteratorClassType(Class<?> c, List<? extends CodeObject> childs) {
		super(c, childs);
	}
}
