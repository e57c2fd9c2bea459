package com.lanbelor.translog.log.obj;

/** A tagged index value that is kept as a whole (searched only by exact match). */
public class StringValueNotAnalysed extends StringValue {

	public StringValueNotAnalysed(STLTag tag, String value) { super(tag, value); }
}
