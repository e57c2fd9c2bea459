package com.lanbelor.cache;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A configured cache: a SUSI service whose start creates the provider's cache object (newCache)
 * and whose entries are read and written through the cache API below, directly or through the
 * access classes (ObjectCacheAccess, ObjectMapCacheAccess). A provider is started and stopped
 * with the service it is configured in.
 */
public abstract class SusiBaseCacheProvider extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * The cache objects by configuration and provider key: providers of the same key in one
	 * configuration (e.g. below several handlers) share one cache.
	 */
	private static final Map<List<String>, Object> caches = new HashMap<>();

	/**
	 * Creates the provider's cache object from its configuration.
	 */
	protected abstract Object newCache(STL stl) throws Exception;

	/**
	 * The cache object of this key, created by newCache on the first call and kept until remove(stl).
	 */
	public Object cache(STL stl) throws Exception {
		synchronized (caches) {
			Object cache = caches.get(sharedKey());
			if (cache == null) {
				stl.debug("create cache for :" + buildCfgHierarchyInfo());
				cache = newCache(stl);
				caches.put(sharedKey(), cache);
			}
			return cache;
		}
	}

	private List<String> sharedKey() {
		return Arrays.asList(getCS() != null ? getCS().getKey() : null, getKey());
	}

	/**
	 * Drops the cache object, so the next cache(stl) creates a new one.
	 */
	public void remove(STL stl) {
		stl.debug("remove cache of :" + buildCfgHierarchyInfo());
		synchronized (caches) {
			caches.remove(sharedKey());
		}
	}

	public abstract Object get(Object key, STL stl) throws SException;

	/**
	 * Like get, but a missing entry is an error (NotNullAbleCacheEntryNotFoundWithKey).
	 */
	public abstract Object getNN(Object key, STL stl) throws SException;

	public abstract void remove(Object key, STL stl) throws SException;

	/**
	 * Puts the entry's value under its key, or under each of its keys when it has no single key.
	 */
	public abstract void add(SusiCacheEntry<?, ?> entry, STL stl) throws SException;

	public abstract void add(List<? extends SusiCacheEntry<?, ?>> entries, STL stl) throws SException;

	public abstract void clear(STL stl) throws SException;

	public abstract String stats(STL stl) throws SException;

	/**
	 * The provider's place in the configuration, naming the cache in logs.
	 */
	public abstract String cacheKey();

	public abstract Object computeIfAbsent(Object key, Function<Object, Object> mappingFunction, STL stl) throws SException;

	public abstract Object compute(Object key, BiFunction<Object, Object, Object> mappingFunction, STL stl) throws SException;

	public abstract Set<Object> keySet(STL stl);
}
