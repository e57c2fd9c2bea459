package com.lanbelor.susi.core;

/**
 * Creates the object for a key that is not cached yet.
 */
public interface SusiCacheObjectHandler {

	public Object getObject4Chache(String key) throws Exception;
}
