/*
 * Common operations of the image caches, so callers can swap one cache for another.
 */
package com.belvalor.xiangla.util;

/**
 * A key-value cache: the memory, disk and combined image caches implement it.
 */
public interface Cache<K, V> {

	public void put(K key, V value);

	public V get(K key);

	public void clear();

	public boolean isCached(K key);

	public V remove(K key);
}
