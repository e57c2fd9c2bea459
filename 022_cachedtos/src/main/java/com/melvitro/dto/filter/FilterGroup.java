package com.melvitro.dto.filter;

import com.melvitro.cldto.base.shared.DtoHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND or OR, in the order they were set; a filter joins its groups with AND.
 */
public class FilterGroup {

	private final StringBuilder sql = new StringBuilder();
	private final DtoHandle<?> handle;
	private final List<Object> params = new ArrayList<>();

	FilterGroup(DtoHandle<?> handle, FilterValue first) {
		this.handle = handle;
		add("", first);
	}

	public FilterGroup setANDValue(FilterValue value) {
		return add(" and ", value);
	}

	public FilterGroup setORValue(FilterValue value) {
		return add(" or ", value);
	}

	private FilterGroup add(String connector, FilterValue v) {
		sql.append(connector).append(handle.getFieldDef(v.fieldIndex).getDbname()).append(' ').append(v.operator).append(" ?");
		params.add(v.value);
		return this;
	}

	String sql(List<Object> allParams) {
		allParams.addAll(params);
		return "(" + sql + ")";
	}
}
