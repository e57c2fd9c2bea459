package com.lanbelor.xds.impl.misc.rtm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids a configured worklist query found last time, to tell the ids it finds again.
 */
public class QueryResultMap {
	private final String key;
	private Set<String> lastIds = new HashSet<String>();

	public QueryResultMap(String key) {
		this.key = key;
	}

	/**
	 * @param replace keep these ids as the last result
	 * @return the ids already found by the last query (null if none)
	 */
	public synchronized StringBuffer setResult(HashMap<String, String> allIds, boolean replace) {
		StringBuffer sb = null;
		for (String id : allIds.keySet()) {
			if (lastIds.contains(id)) {
				if (sb == null)
					sb = new StringBuffer("[" + key + "] found again:");
				sb.append(" ").append(id);
			}
		}
		if (replace)
			lastIds = new HashSet<String>(allIds.keySet());
		return sb;
	}
}
