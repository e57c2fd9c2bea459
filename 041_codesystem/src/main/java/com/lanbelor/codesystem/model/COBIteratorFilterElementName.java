/*
 * Matches nodes by the element name the reader recorded while filling them.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Matches the code objects read from elements with that name.
 */
public class COBIteratorFilterElementName implements COBIteratorFilter {

	private final String elementName;

	public COBIteratorFilterElementName(String elementName) {
		this.elementName = elementName;
	}

	@Override
	public boolean matches(CodeObject c) {
		// Objects that are not COB never match, and neither does a node whose element name is
		// null.
		return c instanceof COB && elementName.equals(((COB) c).getElementName());
	}

	@Override
	public String toString() {
		return "element " + elementName;
	}
}
