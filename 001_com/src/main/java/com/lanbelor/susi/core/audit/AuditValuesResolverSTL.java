package com.lanbelor.susi.core.audit;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.translog.log.msg.STL;

/**
 * Resolves audit keys from a transaction log: everything after the first "STL_" names a property
 * of the log ({@link STL#getProp(String)}), else a public no-argument method of it (e.g.
 * "contextID", "getAction"); keys without "STL_" resolve to null.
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
		String name = key.substring(index + 4);
		Object v = stl.getProp(name);
		if (v == null) {
			try {
				v = stl.getClass().getMethod(name).invoke(stl);
			} catch (Exception e) {
				v = null;
			}
		}
		return v == null ? null : v.toString();
	}
}
