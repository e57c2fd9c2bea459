package com.lanbelor.csv.sort;

/**
 * Gives the value an object is sorted by.
 */
public interface MergeSortValueProvider<T> {

	int getValueToSort(T object);
}
