package com.lanbelor.susi.core;

import java.util.Map;

/**
 * A key/object cache; a missing entry can be filled on demand through a {@link SusiCacheObjectHandler}.
 */
public interface SusiCacheObject {

	public Object getCachedObject(String key, SusiCacheObjectHandler cacheHandler) throws Exception;

	public void storeCachedObject(String key, Object obj);

	public Object getCachedObject(String key);

	public Object removeCachedObject(String key);

	/**
	 * the live map of the cached objects (never null)
	 */
	public Map<String, Object> cachedObjects();
}
