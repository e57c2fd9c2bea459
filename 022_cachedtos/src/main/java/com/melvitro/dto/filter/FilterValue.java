package com.melvitro.dto.filter;

/**
 * One condition of a filter: field (by index), comparison operator ("=", "<", ...) and value.
 */
public class FilterValue {

	final int fieldIndex;
	final String operator;
	final Object value;

	public FilterValue(int fieldIndex, String operator, Object value) {
		this.fieldIndex = fieldIndex;
		this.operator = operator;
		this.value = value;
	}
}
