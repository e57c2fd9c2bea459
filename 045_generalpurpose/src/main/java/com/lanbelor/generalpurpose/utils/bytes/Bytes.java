package com.lanbelor.generalpurpose.utils.bytes;

/**
 * Byte array search.
 */
public class Bytes {

	/**
	 * Knuth-Morris-Pratt: first index of pattern in data[from, to), -1 if absent. An empty
	 * pattern is found at from.
	 */
	public static int indexOfKPM(byte[] data, byte[] pattern, int from, int to) {
		if (pattern.length == 0)
			return from;
		int[] fail = new int[pattern.length];
		for (int i = 1, k = 0; i < pattern.length; i++) {
			while (k > 0 && pattern[k] != pattern[i])
				k = fail[k - 1];
			if (pattern[k] == pattern[i])
				k++;
			fail[i] = k;
		}
		for (int i = Math.max(0, from), k = 0; i < Math.min(to, data.length); i++) {
			while (k > 0 && pattern[k] != data[i])
				k = fail[k - 1];
			if (pattern[k] == data[i])
				k++;
			if (k == pattern.length)
				return i - k + 1;
		}
		return -1;
	}
}
