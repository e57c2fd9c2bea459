package com.lanbelor.cache.access;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

/**
 * Reads and writes value maps, each stored under several index keys, in a cache provider.
 */
public class ObjectMapCacheAccess {

	private final STL stl;
	private final SusiBaseCacheProvider provider;

	public ObjectMapCacheAccess(STL stl, SusiBaseCacheProvider provider) {
		this.stl = stl;
		this.provider = provider;
	}

	/**
	 * The value map stored under one of its index keys, or null when there is none.
	 */
	public Object get(String key) throws SException {
		return provider.get(key, stl);
	}

	public void add(List<ObjectMapCacheEntry> entries) throws SException {
		provider.add(entries, stl);
	}

	public String stats() throws SException {
		return provider.stats(stl);
	}

	public String cacheKey() {
		return provider.cacheKey();
	}

	public SusiBaseCacheProvider cacheProvider() {
		return provider;
	}
}
