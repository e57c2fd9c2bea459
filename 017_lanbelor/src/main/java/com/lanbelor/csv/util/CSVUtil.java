package com.lanbelor.csv.util;

import java.util.Map;

public class CSVUtil {

	/**
	 * Hash of a key; equal keys give equal hashes.
	 */
	public static int hash(String key) {
		return key.hashCode();
	}

	/**
	 * The index of the header named indexingHeaderName, else indexingHeader.
	 */
	public static int determineHeaderIndex(int indexingHeader, String indexingHeaderName, Map<String, Integer> headerMap) {
		if (indexingHeaderName != null && headerMap != null) {
			final Integer index = headerMap.get(indexingHeaderName);
			if (index != null) {
				return index;
			}
		}
		return indexingHeader;
	}
}
