package com.lanbelor.generalpurpose.utils.map;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A map whose entries can be set and read but never removed.
 */
public class UnmodifiableMap<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<K, V> map = new HashMap<>();

	public V get(K key) {
		return map.get(key);
	}

	public V put(K key, V value) {
		return map.put(key, value);
	}
}
