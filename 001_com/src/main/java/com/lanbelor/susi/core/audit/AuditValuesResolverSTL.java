package com.lanbelor.susi.core.audit;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.translog.log.msg.STL;

/**
 * Resolves audit keys from a transaction log: everything after the first "STL_" names a property
 * of the log, else a public no-argument method of it (e.g. "contextID", "getAction"), as
 * {@link STL#stringValueForKey(String)}; keys without "STL_" resolve to null.
 */
public class AuditValuesResolverSTL implements KeyValuesResolver {

	private STL stl;

	public AuditValuesResolverSTL(STL stl) {
		this.stl = stl;
	}

	@Override
	public String resolveKey(String key) {
		final int index = key.indexOf("STL_");
		if (index == -1) {
			return null;
		}
		return stl.stringValueForKey(key.substring(index + 4));
	}
}
