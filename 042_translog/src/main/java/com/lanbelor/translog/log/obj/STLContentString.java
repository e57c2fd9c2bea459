/*
 * Text content; asText() returns the held string as it is, null included.
 */
package com.lanbelor.translog.log.obj;

/** Text content. */
public class STLContentString extends STLContent<String> {

	public STLContentString(String content, String description) { super(content, description); }

	@Override
	public String asText() { return content(); }
}
