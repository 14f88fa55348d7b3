/*
 * Keeps entries in access order, so get and put count as uses while isCached, a containsKey check,
 * does not. All methods lock the instance.
 */
package com.belvalor.xiangla.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most maxEntries values; adding one more drops the entry used least recently.
 */
public class LruCache<K, V> {

	private final LinkedHashMap<K, V> map;

	public LruCache(final int maxEntries) {
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// Checked after each put: with maxEntries 2, putting a and b, reading a, then
				// putting c drops b.
				return size() > maxEntries;
			}
		};
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V remove(K key) {
		return map.remove(key);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized boolean isCached(K key) {
		return map.containsKey(key);
	}
}
