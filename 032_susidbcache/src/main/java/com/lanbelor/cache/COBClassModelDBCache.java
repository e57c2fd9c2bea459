package com.lanbelor.cache;

/**
 * Element names of the database cache part (SusiDBCache). No configuration or caller names a
 * database cache provider, so it registers only the cache part's shared names.
 */
public final class COBClassModelDBCache {
	static {
		COBClassModelCache.init();
	}

	/**
	 * Empty on purpose: calling it loads the class and runs the registration once.
	 */
	public static void init() {
	}
}
