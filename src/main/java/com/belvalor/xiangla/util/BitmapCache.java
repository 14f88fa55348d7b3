/*
 * Wraps the platform LruCache so that each bitmap weighs its byte count, and get drops entries
 * whose bitmap has been recycled. isCached goes through get, so it also clears those entries out.
 */
package com.belvalor.xiangla.util;

import android.graphics.Bitmap;

/**
 * The memory part of the image cache: bitmaps by URL, limited by their total size in bytes.
 */
public class BitmapCache implements Cache<String, Bitmap> {

	private android.util.LruCache<String, Bitmap> cache;

	public BitmapCache(int maxBytes) {
		cache = new android.util.LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The weight is in bytes: a 100 x 100 ARGB_8888 bitmap has 400 bytes per row, so
				// it weighs 40,000, and least recently used entries are evicted once the sum
				// passes maxBytes.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public void put(String key, Bitmap value) {
		if (key != null && value != null) {
			cache.put(key, value);
		}
	}

	@Override
	public Bitmap get(String key) {
		// Callers look up results that may carry no URL (DiyActivity's photo result): no bitmap.
		Bitmap bitmap = key == null ? null : cache.get(key);
		// A bitmap recycled by its user can no longer be drawn.
		if (bitmap != null && bitmap.isRecycled()) {
			cache.remove(key);
			return null;
		}
		return bitmap;
	}

	@Override
	public void clear() {
		cache.evictAll();
	}

	@Override
	public boolean isCached(String key) {
		return get(key) != null;
	}

	@Override
	public Bitmap remove(String key) {
		return cache.remove(key);
	}
}
