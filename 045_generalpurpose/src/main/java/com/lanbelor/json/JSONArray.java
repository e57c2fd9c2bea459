/*
 * Wraps an org.json array; put stores this package's JSONObject and JSONArray values as their
 * inner org.json objects.
 */
package com.lanbelor.json;

/**
 * JSON array on top of org.json; see JSONObject.
 */
public class JSONArray {

	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	public JSONArray(String source) throws JSONException {
		// Malformed text makes org.json throw, and JSONObject.call turns that into this package's
		// checked JSONException.
		this(JSONObject.call(() -> new org.json.JSONArray(source)));
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONArray put(Object value) {
		json.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
