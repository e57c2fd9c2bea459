package com.lanbelor.generalpurpose.utils.base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of UTF-8 text.
 */
public class Base64Util {

	public static String encodeB64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Accepts the MIME form too (line breaks). */
	public static String decodeB64(String b64) {
		return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
	}
}
