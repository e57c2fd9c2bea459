package com.lanbelor.xds.impl.misc.ebxml.sql;

import java.util.List;

/**
 * One SQL statement of a stored query with the values of its parameters, in order.
 */
public class PrepareSQLData {
	private final String sql;
	private final List<Object> params;

	public PrepareSQLData(String sql, List<Object> params) {
		this.sql = sql;
		this.params = params;
	}

	public String getSQL() {
		return sql;
	}

	public List<Object> getParams() {
		return params;
	}
}
