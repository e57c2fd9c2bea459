package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A named code list of a scheme-set system.
 */
public interface SchemeSet extends CodeObject {

	/** the code with that key or code, null if none */
	public Code getCode(String code) throws CodeSystemException;

	public Code getCodeNN(String code) throws CodeSystemException;
}
