package com.lanbelor.translog.log.obj;

/** Any object, written as its toString(). */
public class STLContentObjToString extends STLContent<Object> {

	public STLContentObjToString(Object content, String description) { super(content, description); }

	@Override
	public String asText() { return String.valueOf(content()); }
}
