package com.lanbelor.json;

import java.io.Writer;
import java.util.function.Supplier;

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
		this(call(() -> new org.json.JSONObject(source)));
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/** The value of key; throws when the key is missing. */
	public Object get(String key) throws JSONException {
		return get(key, true);
	}

	/** The value of key; a missing key throws when mandatory, else gives null. */
	public Object get(String key, boolean mandatory) throws JSONException {
		if (!mandatory && !json.has(key))
			return null;
		return wrap(call(() -> json.get(key)));
	}

	public String getString(String key) throws JSONException {
		return call(() -> json.getString(key));
	}

	public JSONObject put(String key, Object value) throws JSONException {
		call(() -> json.put(key, unwrap(value)));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	public String toString(int indentFactor) throws JSONException {
		return call(() -> json.toString(indentFactor));
	}

	public Writer write(Writer writer) throws JSONException {
		return call(() -> json.write(writer));
	}

	/** The result of an org.json call; its JSONException is thrown as this package's. */
	static <T> T call(Supplier<T> c) throws JSONException {
		try {
			return c.get();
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
