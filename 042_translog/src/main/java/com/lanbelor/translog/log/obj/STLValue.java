package com.lanbelor.translog.log.obj;

/** A changeable value held by an STL (creation date, id, sizes). */
public class STLValue<T> {

	private T value;

	public STLValue(T value) { this.value=value; }

	public T value() { return value; }

	public void setValue(T value) { this.value=value; }

	@Override
	public String toString() { return String.valueOf(value); }
}
