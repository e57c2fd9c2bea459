package com.lanbelor.translog.log.obj;

import java.util.List;

/** A tagged list of index values of an STL. */
public class ListValue<T> extends TaggedValue<List<T>> {

	public ListValue(STLTag tag, List<T> value) { super(tag, value); }
}
