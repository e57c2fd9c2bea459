package com.lanbelor.cache.entry;

import com.lanbelor.cache.SusiCacheEntry;

import java.util.List;
import java.util.Map;

/**
 * One value map under several index keys (e.g. an XDS object's entry UUID and its unique ID).
 */
public class ObjectMapCacheEntry extends SusiCacheEntry<String, Map<String, Object>> {

	public ObjectMapCacheEntry(List<String> keys, Map<String, Object> value) {
		super(null, keys, value);
	}
}
