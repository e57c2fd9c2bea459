package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * A predicate over code objects, used by the iterators and the searches of the tree.
 */
public interface COBIteratorFilter {

	public boolean matches(CodeObject c);
}
