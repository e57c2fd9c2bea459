package com.lanbelor.generalpurpose.utils.map;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * A map whose entries can be set and read but never removed: remove, clear and removal through the
 * views throw UnsupportedOperationException.
 */
public class UnmodifiableMap<K, V> extends AbstractMap<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<K, V> map = new HashMap<>();

	@Override
	public V get(Object key) {
		return map.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public V put(K key, V value) {
		return map.put(key, value);
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		return Collections.unmodifiableMap(map).entrySet();
	}
}
