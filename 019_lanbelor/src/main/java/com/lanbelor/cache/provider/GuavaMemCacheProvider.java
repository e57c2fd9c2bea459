/*
 * Implements a cache provider on a Guava cache. newCache turns the provider's string attributes
 * into CacheBuilder settings. serviceStart stores what the inherited cache(stl) returns in the
 * cache field. get, getNN, remove, add, size and clear throw CacheServiceNotStarted while that
 * field is null. serviceStop can empty the cache and remove the provider.
 */
package com.lanbelor.cache.provider;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.SusiCacheEntry;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCache;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

public class GuavaMemCacheProvider extends SusiBaseCacheProvider{

	/**
	 * Null until serviceStart has run.
	 */
	private Cache<Object,Object> cache = null;
	
	private static final long serialVersionUID = 1L;
	
	protected Object newCache(STL stl)throws Exception {
		
		CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder();
		
		// Each duration attribute is applied only when present and non-empty, and is converted to
		// milliseconds by SUtil.toMillis.
		if(getAttrVal("expireAfterAccess")!=null){
			if(getAttrVal("expireAfterAccess").length()>0){
				cacheBuilder.expireAfterAccess(SUtil.toMillis(getAttrVal("expireAfterAccess")), TimeUnit.MILLISECONDS);
			}
		}

		if(getAttrVal("expireAfterWrite")!=null){
			if(getAttrVal("expireAfterWrite").length()>0){
				cacheBuilder.expireAfterWrite(SUtil.toMillis(getAttrVal("expireAfterWrite")), TimeUnit.MILLISECONDS);
			}
		}
		
		if(getAttrVal("refreshAfterWrite")!=null){
			if(getAttrVal("refreshAfterWrite").length()>0){
				cacheBuilder.refreshAfterWrite(SUtil.toMillis(getAttrVal("refreshAfterWrite")), TimeUnit.MILLISECONDS);
			}
		}

		// The default of -1 means the attribute is unset; any other value becomes Guava's entry
		// limit.
		if(getAttrValInt("maximumSize",-1).intValue()!=-1){
			cacheBuilder.maximumSize(getAttrValInt("maximumSize").intValue());
		}
		
		if(getAttrValBool("recordStats", false)){
			cacheBuilder.recordStats();
		}
		
		if(getAttrValBool("weakValues", false)){
			cacheBuilder.weakValues();
		}

		// Guava accepts only one value strength, so enabling both weakValues and softValues makes
		// the builder throw IllegalStateException.
		if(getAttrValBool("softValues", false)){
			cacheBuilder.softValues();
		}
		
		// Guava compares weak keys by identity (==), not equals, so an equal but distinct key
		// object will miss.
		if(getAttrValBool("weakKeys", false)){
			cacheBuilder.weakKeys();
		}
		
		// A LoadingCache, as refreshAfterWrite needs one. Entries are only added, never loaded, so a
		// refresh keeps the value the entry has.
		return cacheBuilder.build(new CacheLoader<Object, Object>(){
			public Object load(Object key)throws Exception{
				throw new UnsupportedOperationException("entries are added, not loaded :"+key);
			}

			public ListenableFuture<Object> reload(Object key, Object oldValue){
				return Futures.immediateFuture(oldValue);
			}
		});
	}

	public void serviceStart(STL stl) throws Throwable {
		stl.debug("init google guava with config :"+getAttributes());
		
		// A result that is not a Guava Cache fails here with ClassCastException.
		this.cache = (Cache<Object, Object>) cache(stl);
	}

	protected void serviceStop(STL stl)throws Throwable{
		// Without clearOnReload, stopping leaves the entries in place.
		if(getAttrValBool("clearOnReload", false)){
			stl.debug("clearOnReload is true for :"+getKey()+", clear and remove cache now");
			
			if(cache!=null){
				cache.invalidateAll();
			}
			
			remove(stl);
		}
	}
	
	/**
	 * Missing keys are skipped, so positions in the result do not match the keys. Example: for
	 * keys a,b,c with b absent, the result is [value of a, value of c].
	 */
	public List<Object> get(Iterable<Object> keys, STL stl) throws SException {
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+getKey()+"' - get :"+keys);
		}
		
		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		List<Object> list = new ArrayList<Object>();
		
		for(Object key:keys){
			Object value = cache.getIfPresent(key);
			if(value!=null){
				list.add(value);	
			}
		}
		
		return list;
	}
	
	/**
	 * Throws at the first missing key, and any values already collected are discarded.
	 */
	public List<Object> getNN(Iterable<Object> keys, STL stl) throws SException {
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+getKey()+"' - getNN :"+keys);
		}
		
		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		List<Object> list = new ArrayList<Object>();
		
		for(Object key:keys){
			Object value = cache.getIfPresent(key);
			if(value!=null){
				list.add(value);	
			}else{
				throw new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey,String.valueOf(key),buildCfgHierarchyInfo());
			}
		}
		
		return list;
	}

	/**
	 * Returns null when the key is absent or the entry has expired.
	 */
	public Object get(Object key,STL stl) throws SException{
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+getKey()+"' - get :"+key);
		}

		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		return cache.getIfPresent(key);
	}

	public Object getNN(Object key,STL stl) throws SException{
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+getKey()+"' - getNN :"+key);
		}

		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		Object value = cache.getIfPresent(key);
		
		if(value!=null){
			return value;
		}else{
			throw new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey,String.valueOf(key),buildCfgHierarchyInfo());	
		}
	}
	
	public void remove(Object key,STL stl) throws SException {
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+getKey()+"' - remove :"+key);
		}
		
		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		cache.invalidate(key);
	}

	public void remove(Iterable<?> keys,STL stl) throws SException {
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+getKey()+"' - remove :"+keys);
		}
		
		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		// Keys that are not present are ignored.
		cache.invalidateAll(keys);
	}
	
	public void add(SusiCacheEntry<?,?> entry, STL stl) throws SException {
		if(stl.shouldLog().trace()){
			// The log shows the single key when one is set, otherwise the key collection.
			stl.trace("GuavaMemCache '"+getKey()+"' - add :"+((entry.key()!=null)?entry.key():entry.keys()));
		}
		addInt(entry);
	}

	/**
	 * Entries are stored one at a time, so if one fails, those before it stay in the cache.
	 */
	public void add(List<? extends SusiCacheEntry<?,?>> entries,STL stl) throws SException {
		
		for(SusiCacheEntry<?,?> e:entries){
			add(e,stl);
		}
	}

	/**
	 * Guava's size is approximate and can count expired entries that have not been cleaned up yet.
	 */
	public long size(STL stl) throws SException {
		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+getKey()+"' - size :"+cache.size());
		}
		return cache.size();
	}

	public void clear(STL stl) throws SException {
		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+getKey()+"' - clear");
		}
		
		cache.invalidateAll();
	}

	/**
	 * Counters stay at zero unless recordStats was enabled in newCache.
	 */
	public String stats(STL stl) throws SException {
		return cache.stats().toString();
	}

	/**
	 * The same configuration hierarchy string is also attached to every error this class throws.
	 */
	public String cacheKey() {
		return buildCfgHierarchyInfo();
	}
	
	/**
	 * A single key takes precedence over keys. With keys, the same value object is stored under
	 * each key. Guava rejects a null value with NullPointerException.
	 */
	private void addInt(SusiCacheEntry<?,?> entry) throws SException{
		if(entry.key()==null && entry.keys()==null){
			throw new SException(SExceptionInfoCache.CacheEntryKeyAndKeysAreNull,buildCfgHierarchyInfo());
		}
		
		if(cache==null){
			throw new SException(SExceptionInfoCache.CacheServiceNotStarted,buildCfgHierarchyInfo());
		}
		
		if(entry.key()!=null){
			cache.put(entry.key(), entry.value());
		}else{
			for(Object key:entry.keys()){
				cache.put(key, entry.value());
			}
		}
	}

	/**
	 * Relies on get returning null for absent entries.
	 */
	public boolean exists(Object key, STL stl)throws SException {
		return get(key,stl)!=null;
	}

	/**
	 * Runs through the cache's ConcurrentMap view, so the function runs at most once per absent
	 * key. If it returns null, nothing is stored and null is returned. The trace message logs the
	 * entry key, not the cache key.
	 */
	public Object computeIfAbsent(Object key, Function<Object, Object> mappingFunction, STL stl) throws SException {
		
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+key+"' - computeIfAbsent");
		}
		
		return cache.asMap().computeIfAbsent(key, mappingFunction);
	}

	/**
	 * Under the Map.compute contract, a null result from the function removes the entry.
	 */
	public Object compute(Object key, BiFunction<Object, Object, Object> mappingFunction, STL stl) throws SException {
		
		if(stl.shouldLog().trace()){
			stl.trace("GuavaMemCache '"+key+"' - compute");
		}
		
		return cache.asMap().compute(key, mappingFunction);
	}

	/**
	 * A live view of the cache, so removing a key from it removes the entry.
	 */
	public Set<Object> keySet(STL stl) {
		return cache.asMap().keySet();
	}

	
}
