/*
 * Holds binary content; asText decodes the bytes as UTF-8, and toString reports the byte count
 * rather than a character count.
 */
package com.lanbelor.translog.log.obj;

import java.nio.charset.StandardCharsets;

/** Binary content (a received buffer, serialized XML), read as UTF-8 text. */
public class STLContentByteArray extends STLContent<byte[]> {

	public STLContentByteArray(byte[] content, String description) { super(content, description); }

	/**
	 * Uses the enum constant's name as description, e.g. "XmlAsByte".
	 */
	public STLContentByteArray(byte[] content, STLContentDescriptions description) { this(content, description.name()); }

	@Override
	public String asText() { return content() == null ? null : new String(content(), StandardCharsets.UTF_8); }

	@Override
	public String toString() { return description() + " (" + (content() == null ? 0 : content().length) + " bytes)"; }
}
