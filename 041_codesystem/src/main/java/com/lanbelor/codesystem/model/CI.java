package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeItem;

/**
 * Code Item: an element with attributes and children; the base of the configuration objects and
 * the class of unregistered elements that hold children or attributes.
 */
public class CI extends COB implements CodeItem {

	private static final long serialVersionUID = 1L;

	public CI() {
	}
}
