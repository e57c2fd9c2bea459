package com.lanbelor.json;

import java.io.Writer;

/**
 * JSON object on top of org.json; nested objects and arrays are handed out as this package's
 * types, so a value read with get can be cast to JSONObject or JSONArray.
 */
public class JSONObject {

	/** Writes a JSON null, so the key stays in the output. */
	public static final Object NULL = org.json.JSONObject.NULL;

	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String source) throws JSONException {
		this(parse(source));
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	private static org.json.JSONObject parse(String source) throws JSONException {
		try {
			return new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/** The value of key; throws when the key is missing. */
	public Object get(String key) throws JSONException {
		return get(key, true);
	}

	/** The value of key; a missing key throws when mandatory, else gives null. */
	public Object get(String key, boolean mandatory) throws JSONException {
		if (!mandatory && !json.has(key))
			return null;
		try {
			return wrap(json.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
		return this;
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, Integer.valueOf(value));
	}

	@Override
	public String toString() {
		return json.toString();
	}

	public String toString(int indentFactor) throws JSONException {
		try {
			return json.toString(indentFactor);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	public Writer write(Writer writer) throws JSONException {
		try {
			return json.write(writer);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	static Object wrap(Object v) {
		if (v instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) v);
		if (v instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) v);
		return v;
	}

	static Object unwrap(Object v) {
		if (v instanceof JSONObject)
			return ((JSONObject) v).json;
		if (v instanceof JSONArray)
			return ((JSONArray) v).json;
		return v;
	}
}
