/*
 * Reads a Boolean setting from one named attribute of a code object; the base class does the
 * lookup, the default and the mandatory check.
 */
package com.lanbelor.codesystem.access;

/**
 * A Boolean attribute setting of a configuration class.
 */
public class AttrCfgBool extends COBCfgValueBase<Boolean> {

	private final String attribute;

	public AttrCfgBool(String attribute, Class<?> owner, COBCfgValueResolver where, Boolean def, boolean mandatory, String description) {
		super(owner, where, def, mandatory, description);
		this.attribute = attribute;
	}

	/**
	 * Unset gives null, so the base searches on; trimmed text other than "true" in any case gives
	 * false.
	 */
	@Override
	protected Boolean valueOf(CodeObject obj) {
		String v = obj.getAttrVal(attribute);
		return v == null ? null : Boolean.valueOf(v.trim());
	}
}
