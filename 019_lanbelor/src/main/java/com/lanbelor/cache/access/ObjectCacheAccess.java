package com.lanbelor.cache.access;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

/**
 * Reads and writes objects under string keys in a cache provider, logging to the given STL.
 */
public class ObjectCacheAccess {

	private final STL stl;
	private final SusiBaseCacheProvider provider;

	public ObjectCacheAccess(STL stl, SusiBaseCacheProvider provider) {
		this.stl = stl;
		this.provider = provider;
	}

	public void add(ObjectCacheEntry entry) throws SException {
		provider.add(entry, stl);
	}

	/**
	 * The cached object, or null when there is none.
	 */
	public Object get(String key) throws SException {
		return provider.get(key, stl);
	}

	public void remove(String key) throws SException {
		provider.remove(key, stl);
	}

	public void clear() throws SException {
		provider.clear(stl);
	}
}
