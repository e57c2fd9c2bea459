package com.lanbelor.json;

/**
 * Checked error of the JSON classes: malformed text, a missing key or a value of the wrong type.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
