/*
 * Loading this class runs COBClassModelCache.init() and then registers GuavaMemCacheProvider in
 * the class model; calling the empty init() forces that load.
 */
package com.lanbelor.cache;

import com.lanbelor.cache.provider.GuavaMemCacheProvider;
import com.lanbelor.codesystem.define.COBClassModel;

public final class COBClassModelMemCache {
	static {
		COBClassModelCache.init();

		COBClassModel.instance().addClassDef(
				"GuavaMemCacheProvider",
				GuavaMemCacheProvider.class, true,
				"guava memory cache provider");
	}

	public static void init() {
		
	}
	
}
