package com.lanbelor.codesystem.access;

/**
 * A code property: a node that also carries text.
 */
public interface CodeProperty extends CodeObject {

	public String getText();
}
