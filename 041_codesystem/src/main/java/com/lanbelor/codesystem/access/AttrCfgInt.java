/*
 * Reads an Integer setting from one named attribute of a code object; the base class does the
 * lookup, the default and the mandatory check.
 */
package com.lanbelor.codesystem.access;

/**
 * A Integer attribute setting of a configuration class.
 */
public class AttrCfgInt extends COBCfgValueBase<Integer> {

	private final String attribute;

	public AttrCfgInt(String attribute, Class<?> owner, COBCfgValueResolver where, Integer def, boolean mandatory, String description) {
		super(owner, where, def, mandatory, description);
		this.attribute = attribute;
	}

	/**
	 * Unset gives null, so the base searches on; text that is not a decimal int after trimming,
	 * e.g. "12a", throws NumberFormatException.
	 */
	@Override
	protected Integer valueOf(CodeObject obj) {
		String v = obj.getAttrVal(attribute);
		return v == null ? null : Integer.valueOf(v.trim());
	}
}
