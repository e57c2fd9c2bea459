/*
 * One class serves both value sets and scheme sets. getCodeSystem wraps the codingScheme attribute
 * in a new code. getCode returns the child found by getCI only when it is a Code, and getCodeNN
 * turns a null result into CodeSystemItemNotFoundException with the configuration path.
 */
package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.ValueSet;

/**
 * A value set / scheme set: a list of codes (elements SchemeSet and ValueSet).
 */
public class ValueSetImpl extends CI implements ValueSet, SchemeSet {

	private static final long serialVersionUID = 1L;

	public ValueSetImpl() {
	}

	@Override
	public Code getCodeSystem() {
		// A new code is built on each call, even when the attribute is absent.
		return CodeImpl.schemeCode(getAttrVal("codingScheme"));
	}

	@Override
	public Code getCode(String code) throws CodeSystemException {
		CodeObject c = getCI(code);
		// A child of another class gives null, just as a missing one does.
		return (c instanceof Code) ? (Code) c : null;
	}

	@Override
	public Code getCodeNN(String code) throws CodeSystemException {
		Code c = getCode(code);
		if (c == null) {
			throw new CodeSystemItemNotFoundException("code '" + code + "' not found in :" + buildCfgHierarchyInfo());
		}
		return c;
	}
}
