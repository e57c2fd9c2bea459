package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeItem;

/**
 * One code of a value set: code, coding scheme, display and a mapped value (getValue()).
 */
public interface Code extends CodeItem {

	public String getCode();

	/** same as getCode() */
	public String code();

	public String getCodingScheme();

	/** the coding scheme as a code: its code() is the scheme's id */
	public Code codeSystem();
}
