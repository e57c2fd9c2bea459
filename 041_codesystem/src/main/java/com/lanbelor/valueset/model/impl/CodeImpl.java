package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A code: attribute code (default: the key), codingScheme (default: the one of the enclosing
 * value set), display and value. A code can be found by its key or its code.
 */
public class CodeImpl extends CI implements Code {

	private static final long serialVersionUID = 1L;

	private static final List<String> KEYS = Arrays.asList("key", "code");

	public CodeImpl() {
	}

	@Override
	protected List<String> alternativeKeyAttribute() {
		return KEYS;
	}

	@Override
	public String getCode() {
		return getAttrVal("code", getKey());
	}

	@Override
	public String code() {
		return getCode();
	}

	@Override
	public String getCodingScheme() {
		String s = getAttrVal("codingScheme");
		return (s == null && getParent() != null) ? getParent().getAttrVal("codingScheme") : s;
	}

	@Override
	public Code codeSystem() {
		return schemeCode(getCodingScheme());
	}

	static Code schemeCode(String scheme) {
		CodeImpl c = new CodeImpl();
		c.setAttribute("code", scheme);
		return c;
	}

	/** a copy with the same attributes below the same parent */
	public Code reCreate() {
		CodeImpl c = new CodeImpl();
		c.setElementName(getElementName());
		c.setAttributes(new HashMap<String, String>(getAttributes()));
		c.setParent(getParent());
		return c;
	}
}
