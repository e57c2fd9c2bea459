package com.lanbelor.xds.impl.misc.sq.ebxml;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a registry request writes, per table: the insert statement and the values of each row, executed as one
 * batch per table.
 */
public class SqlRows {
	final java.util.LinkedHashMap<String, List<Object[]>> rows = new java.util.LinkedHashMap<String, List<Object[]>>();

	public void add(String insertSql, Object... values) {
		rows.computeIfAbsent(insertSql, k -> new ArrayList<Object[]>()).add(values);
	}

	public java.util.Map<String, List<Object[]>> rows() {
		return rows;
	}
}
