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
		this(parse(source));
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	private static org.json.JSONArray parse(String source) throws JSONException {
		try {
			return new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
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
