package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Matches the code objects that are instances of a class or interface.
 */
public class COBIteratorFilterClass<T> implements COBIteratorFilter {

	private final Class<T> c;

	public COBIteratorFilterClass(Class<T> c) {
		this.c = c;
	}

	@Override
	public boolean matches(CodeObject o) {
		return c.isInstance(o);
	}

	@Override
	public String toString() {
		return "class " + c.getName();
	}
}
