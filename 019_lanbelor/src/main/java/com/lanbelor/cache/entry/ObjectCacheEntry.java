package com.lanbelor.cache.entry;

import com.lanbelor.cache.SusiCacheEntry;

/**
 * One object under one key.
 */
public class ObjectCacheEntry extends SusiCacheEntry<String, Object> {

	public ObjectCacheEntry(String key, Object value) {
		super(key, null, value);
	}
}
