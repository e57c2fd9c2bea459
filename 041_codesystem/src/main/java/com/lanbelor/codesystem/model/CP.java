package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeProperty;

/**
 * Code Property: a node with attributes, children and text; the base of the value resolvers and
 * the class of unregistered elements that hold only text.
 */
public class CP extends COB implements CodeProperty {

	private static final long serialVersionUID = 1L;

	public CP() {
	}
}
