/*
 * Declares the cache error entries through one private constructor that makes each of them an
 * internal server fault, not protocol specific, so only level, code and text vary. Codes run from
 * CACHE-0001 to CACHE-0003.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Error catalogue of caches. Entries are internal server errors unless stated otherwise.
 */
public class SExceptionInfoCache extends SExceptionInfo {

	//@formatter:off
	public static final SExceptionInfoCache CacheEntryKeyAndKeysAreNull = new SExceptionInfoCache(STLLevel.ERROR, "CACHE-0001", "Cache entry key and keys are null");
	public static final SExceptionInfoCache CacheServiceNotStarted = new SExceptionInfoCache(STLLevel.ERROR, "CACHE-0002", "Cache service not started");
	public static final SExceptionInfoCache NotNullAbleCacheEntryNotFoundWithKey = new SExceptionInfoCache(STLLevel.ERROR, "CACHE-0003", "Not null able cache entry not found with key");
	//@formatter:on

	private SExceptionInfoCache(STLLevel level, String code, String text) {
		// The superclass takes text before code, with null in between, so the arguments are
		// reordered here.
		super(level, text, null, code, ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO);
	}
}
