package com.lanbelor.cache;

import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * Element names shared by the cache providers' parts: a provider is a SUSI service, configured
 * below the services of a SUSI configuration, so the core's names come first.
 */
public final class COBClassModelCache {
	static {
		COBClassModelSusi.init();
	}

	/**
	 * Empty on purpose: calling it loads the class and runs the registration once.
	 */
	public static void init() {
	}
}
