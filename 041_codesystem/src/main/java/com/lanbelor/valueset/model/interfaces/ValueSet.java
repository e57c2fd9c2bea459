package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A list of codes sharing a coding scheme (attribute codingScheme).
 */
public interface ValueSet extends CodeObject {

	/** the coding scheme as a code: its code() is the scheme's id */
	public Code getCodeSystem() throws CodeSystemException;
}
