package com.melvitro.dto.filter;

import com.melvitro.cldto.base.shared.DtoHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The table a filter fetches from (through its DTO handle) and its condition groups, joined by
 * AND.
 */
public class FilterElement {

	final DtoHandle<?> handle;
	private final List<FilterGroup> groups = new ArrayList<>();

	FilterElement(DtoHandle<?> handle) {
		this.handle = handle;
	}

	public FilterGroup createANDFilterGroup(FilterValue value) {
		FilterGroup g = new FilterGroup(handle, value);
		groups.add(g);
		return g;
	}

	String where(List<Object> params) {
		StringBuilder b = new StringBuilder();
		for (FilterGroup g : groups) b.append(b.length() == 0 ? " where " : " and ").append(g.sql(params));
		return b.toString();
	}
}
