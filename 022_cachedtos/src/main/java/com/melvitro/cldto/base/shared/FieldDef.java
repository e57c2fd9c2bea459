package com.melvitro.cldto.base.shared;

import java.sql.Types;

/**
 * One field of a DTO: its name, its column and its JDBC type ({@link Types}).
 */
public class FieldDef {

	private final String name;
	private final String dbname;
	private final int sqlType;

	public FieldDef(String name, String dbname, int sqlType) {
		this.name = name;
		this.dbname = dbname;
		this.sqlType = sqlType;
	}

	public String getName() { return name; }

	public String getDbname() { return dbname; }

	public int getSqlType() { return sqlType; }

	/** a text value as the field's type (integer fields are parsed, null stays null) */
	public Object fromString(String value) {
		return value != null && sqlType == Types.INTEGER ? Integer.valueOf(value.trim()) : value;
	}
}
