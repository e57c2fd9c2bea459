package com.lanbelor.translog.log.obj;

/** A tagged index value of an STL. */
public class StringValue extends TaggedValue<String> {

	public StringValue(STLTag tag, String value) { super(tag, value); }
}
