package com.lanbelor.translog.log.obj;

/** An index value of an STL under a tag. */
public class TaggedValue<T> extends STLValue<T> {

	private final STLTag tag;

	public TaggedValue(STLTag tag, T value) {
		super(value);
		this.tag=tag;
	}

	@Override
	public String toString() { return tag + "=" + value(); }
}
