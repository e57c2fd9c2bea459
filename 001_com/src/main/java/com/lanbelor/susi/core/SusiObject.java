package com.lanbelor.susi.core;

import com.lanbelor.susi.core.filter.SusiCOBFilter;

import java.io.File;

/**
 * Common contract for nodes of the SUSI configuration tree: filtering, an active flag, navigation
 * to the root and parent, a per-object cache and path resolution.
 */
public interface SusiObject extends SusiFilterObject {
	
	public SusiCOBFilter filter();
	
	public boolean active();
	
	public SusiCfg susiCfg();
	
	public SusiObject susiCfgObj();
	
	public SusiObject parentObject();

	/**
	 * the value of a public no-argument method of this object with that name (as the node's)
	 */
	public Object functionValue(String name);
	
	/**
	 * store the object in the CACHE
	 * 
	 * @param key
	 * @param obj
	 */
	public void storeCachedObject(String key, Object obj);
	
	/**
	 * removes a object from the cache
	 * 
	 * @param key
	 * @return
	 */
	public Object removeCachedObject(String key);
	
	
	/**
	 * returns a cached object based on the key from the is CODE OBJECT cache
	 * 
	 * 
	 * @param key
	 * @return NULL if the object is not cached jet
	 */
	public Object getCachedObject(String key);
	
	/**
	 * returns a cached object based on the key from the is CODE OBJECT cache
	 * 
	 * 
	 * @param key
	 * @return NULL if the object is not cached jet
	 */
	public Object getCachedObject(String key, SusiCacheObjectHandler cacheHandler) throws Exception;
	
	
	/**
	 * 
	 * returns a file OBJECT based on the CFG DIR 
	 * 
	 * @param path
	 * @return
	 */
	public File cfgFileCore(String path);
	
	/**
	 * 
	 * returns a file object based on the MAIN MAIN data dir
	 * 
	 * 
	 * @param path
	 * @return
	 */
	public File dataFileCore(String path);
	
	/**
	 * returns a file object for the file path based on the MAIN MAIN wrk dir
	 * 
	 * @param path
	 * @return
	 */
	public File wrkFileCore(String path);
}
