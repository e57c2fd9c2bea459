package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.SusiCacheObjectImpl;

/**
 * The data of one request: the cache shared by its handlers and the location (configuration path)
 * being executed. Protocol data classes extend it; plain data is created as
 * {@code new SusiTransactionDataImpl(){}}.
 */
public abstract class SusiTransactionDataImpl extends SusiCacheObjectImpl implements SusiTransactionData {

	private String location;

	public SusiTransactionDataImpl() {
		super();
	}

	@Override
	public String location() {
		return location;
	}

	@Override
	public void location(String location) {
		this.location = location;
	}

	@Override
	public synchronized Object getCachedObjectSync(String key, SusiCacheObjectHandler cacheHandler) throws Exception {
		return getCachedObject(key, cacheHandler);
	}

	@Override
	public synchronized void storeCachedObjectSync(String key, Object value) {
		storeCachedObject(key, value);
	}

	@Override
	public synchronized Object getCachedObjectSync(String key) {
		return getCachedObject(key);
	}
}
