package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A typed setting of a configuration class, read from a code object (and where asked from its
 * children and parents), with default and mandatory check.
 */
public abstract class COBCfgValueBase<T> {

	/** where the value is looked for */
	public enum COBCfgValueResolver {
		/** the object only */
		COB_ONLY,
		/** the object, its children, then each parent and the parent's children */
		COB_AND_CHILD_AND_PARENT
	}

	private final Class<?> owner;
	private final COBCfgValueResolver where;
	private final T def;
	private final boolean mandatory;
	private final String description;

	protected COBCfgValueBase(Class<?> owner, COBCfgValueResolver where, T def, boolean mandatory, String description) {
		this.owner = owner;
		this.where = where;
		this.def = def;
		this.mandatory = mandatory;
		this.description = description;
	}

	/** the value held by this object itself, null if none */
	protected abstract T valueOf(CodeObject obj) throws CodeSystemException;

	public T value(CodeObject obj) throws CodeSystemException {
		T v = valueOf(obj);
		for (CodeObject o = obj; v == null && where == COBCfgValueResolver.COB_AND_CHILD_AND_PARENT && o != null; o = o.getParent()) {
			v = (o == obj) ? null : valueOf(o);
			for (int i = 0; v == null && i < o.getChilds().size(); i++) {
				v = valueOf(o.getChilds().get(i));
			}
		}
		if (v == null && (v = def) == null && mandatory) {
			throw new CodeSystemException(owner.getSimpleName() + ": " + description + " missing in :" + obj.buildCfgHierarchyInfo());
		}
		return v;
	}
}
