package com.melvitro.cldto.base.shared;

/**
 * The metadata of one DTO type: its table and its fields, in field index order. Field 0 is the
 * primary key.
 */
public class DtoInfo {

	private final String table;
	private final FieldDef[] fields;

	public DtoInfo(String table, FieldDef... fields) {
		this.table = table;
		this.fields = fields;
	}

	public String table() { return table; }

	public int fieldCount() { return fields.length; }

	public FieldDef getFieldDef(int index) { return fields[index]; }

	/** the index of the field with this name, -1 if there is none */
	public int getFieldDefIndex(String name) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(name)) return i;
		}
		return -1;
	}
}
