package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.model.COBIteratorFilter;

/**
 * A code object a configuration class needs, e.g. the TrustStore of a handler.
 */
public class COBCfg<T> extends COBCfgValueBase<T> {

	private final COBIteratorFilter filter;
	private final Class<T> type;

	public COBCfg(COBIteratorFilter filter, Class<?> owner, COBCfgValueResolver where, Class<T> type, T def, boolean mandatory, String description) {
		super(owner, where, def, mandatory, description);
		this.filter = filter;
		this.type = type;
	}

	@Override
	protected T valueOf(CodeObject obj) {
		return filter.matches(obj) ? type.cast(obj) : null;
	}
}
