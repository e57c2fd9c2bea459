package com.lanbelor.cache;

import java.util.List;

/**
 * A value to cache with its key, or with several keys (key() is then null) under each of which the
 * same value is stored.
 */
public abstract class SusiCacheEntry<K, V> {

	private final K key;
	private final List<K> keys;
	private final V value;

	protected SusiCacheEntry(K key, List<K> keys, V value) {
		this.key = key;
		this.keys = keys;
		this.value = value;
	}

	public K key() {
		return key;
	}

	public List<K> keys() {
		return keys;
	}

	public V value() {
		return value;
	}
}
