package com.lanbelor.csv.sort;

import java.lang.reflect.Array;

/**
 * Stable merge sort, ascending by the value of a {@link MergeSortValueProvider}.
 */
public class MergeSorter {

	/**
	 * Sorts the first length elements of array in place.
	 */
	public static <T> void mergeSort(Class<T> type, T[] array, int length, MergeSortValueProvider<T> provider) {
		@SuppressWarnings("unchecked")
		final T[] buffer = (T[]) Array.newInstance(type, length);
		mergeSort(array, buffer, 0, length, provider);
	}

	protected static <T> void mergeSort(T[] array, T[] buffer, int from, int to, MergeSortValueProvider<T> provider) {
		if (to - from < 2) {
			return;
		}
		final int middle = (from + to) >>> 1;
		mergeSort(array, buffer, from, middle, provider);
		mergeSort(array, buffer, middle, to, provider);

		System.arraycopy(array, from, buffer, from, to - from);
		int left = from;
		int right = middle;
		for (int i = from; i < to; i++) {
			// On equal values the left element goes first, which keeps the sort stable.
			if (right >= to || (left < middle && provider.getValueToSort(buffer[left]) <= provider.getValueToSort(buffer[right]))) {
				array[i] = buffer[left++];
			} else {
				array[i] = buffer[right++];
			}
		}
	}
}
