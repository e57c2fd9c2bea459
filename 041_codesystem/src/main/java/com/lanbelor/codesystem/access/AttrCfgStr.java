/*
 * Reads a String setting from one named attribute of a code object; the base class does the lookup
 * and default.
 */
package com.lanbelor.codesystem.access;

/**
 * A String attribute setting of a configuration class.
 */
public class AttrCfgStr extends COBCfgValueBase<String> {

	private final String attribute;

	public AttrCfgStr(String attribute, Class<?> owner, COBCfgValueResolver where, String def, boolean mandatory, String description) {
		super(owner, where, def, mandatory, description);
		this.attribute = attribute;
	}

	/**
	 * Returned untrimmed; null when unset lets the base search further or use the default.
	 */
	@Override
	protected String valueOf(CodeObject obj) {
		return obj.getAttrVal(attribute);
	}
}
