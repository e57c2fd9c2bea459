package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A code system holding scheme sets (its direct children, found by key).
 */
public interface SchemeSetSystem extends CodeObject {

	public SchemeSet schemeSetNN(String name) throws CodeSystemException;

	public SchemeSet schemeSetNN(SchemeSetDefinition def) throws CodeSystemException;

	public void addListener(Object listener);
}
