/*
 * Holds one row of a DTO table as an untyped value array, indexed like the fields of its DtoInfo
 * and sized by their count at construction; toString labels each value with its field name.
 */
package com.melvitro.cldto.base.shared;

/**
 * A row of a DTO table: one value per field of its {@link DtoInfo}, by field index.
 */
public abstract class Dto {

	private final DtoInfo dtoInfo;
	private final Object[] values;

	protected Dto(DtoInfo dtoInfo) {
		this.dtoInfo = dtoInfo;
		this.values = new Object[dtoInfo.fieldCount()];
	}

	public DtoInfo dtoInfo() { return dtoInfo; }

	public Object getDtoValue(int index) { return values[index]; }

	public void setDtoValue(int index, Object value) { values[index] = value; }

	/**
	 * The target's array must be at least as long as this one, or arraycopy throws.
	 */
	protected void copyValues(Dto target) {
		System.arraycopy(values, 0, target.values, 0, values.length);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(getClass().getSimpleName()).append('[');
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			b.append(i > 0 ? ", " : "").append(dtoInfo.getFieldDef(i).getName()).append('=')
					.append(v instanceof byte[] ? ((byte[]) v).length + " bytes" : v);
		}
		return b.append(']').toString();
	}
}
