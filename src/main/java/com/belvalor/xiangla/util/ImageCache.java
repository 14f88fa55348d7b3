/*
 * Two-level bitmap cache: a memory BitmapCache in front of a DiskLruCache under
 * Constants.CACHE_DIR. Writes go to both levels. Reads try memory, then disk, and copy a disk hit
 * back to memory when its file is small. The disk level exists only when the SD card is available
 * and openCache succeeds, so most disk calls are skipped when diskLruCache is null.
 */
package com.belvalor.xiangla.util;

import android.graphics.Bitmap;

import com.belvalor.xiangla.XianglaApplication;

import java.io.File;

public class ImageCache implements Cache<String, Bitmap> {

	private static final int MAX_BYTE_SIZE = 1024 * 1024 * 50;

	private BitmapCache bitmapCache;
	private DiskLruCache diskLruCache;

	/**
	 * Example: with 40 MB free on the SD card the limit drops from 50 MB to 15 MB. openCache still
	 * returns null unless usable space in the directory exceeds that limit.
	 */
	public ImageCache() {
		super();
		bitmapCache = BitmapCacheFactory.createInstance(XianglaApplication
				.getInstance());

		if (FileDiskAllocationChecker.checkSdCardAvailable()) {
			long available = FileDiskAllocationChecker
					.getSDCardAvailableStore();
			long maxByte = MAX_BYTE_SIZE;
			if (available <= MAX_BYTE_SIZE) {
				maxByte = 1024 * 1024 * 15;
			}
			diskLruCache = DiskLruCache.openCache(XianglaApplication.getInstance(),
					new File(Constants.CACHE_DIR), maxByte);
			System.err.println("disk lur cache created..." + diskLruCache);
		} else {
			System.err.println("sdcard is not available");
		}
	}

	@Override
	public void put(String key, Bitmap value) {
		put(key, value, false);
	}

	public void put2Memory(String key, Bitmap value) {
		bitmapCache.put(key, value);
	}

	/**
	 * Stored as a temporary file, like put(key, value).
	 */
	public void put2Local(String key, Bitmap value) {
		if (diskLruCache != null) {
			diskLruCache.put(key, value);
		}
	}

	public void put(String key, Bitmap value, boolean persistent) {
		// cache to memory
		bitmapCache.put(key, value);

		if (diskLruCache != null) {
			// stored as temporary unless persistent is set
			diskLruCache.put(key, value, !persistent);
		}
	}

	public boolean isDiskCacheAvailable() {
		return diskLruCache != null;
	}

	/**
	 * A disk hit is copied to memory only when its file is under 500 KB (512000 bytes). A bitmap
	 * that fails ImageUtils.bitmapAvailable counts as a miss, and disk exceptions are logged and
	 * treated as misses.
	 */
	@Override
	public Bitmap get(String key) {
		// first try find cache from memory
		Bitmap cached = bitmapCache.get(key);
		if (cached == null) {
			// if disk cache is available,try to get content from
			// disk cache
			if (diskLruCache != null) {
				try {
					Bitmap bitmap = diskLruCache.get(key);
					if (ImageUtils.bitmapAvailable(bitmap)) {
						cached = bitmap;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cached != null && diskLruCache.getFileLength(key)< 500 * 1024) {
					bitmapCache.put(key, cached);
				}
			}
		}
		return cached;
	}

	/**
	 * The disk clear keeps persistent files.
	 */
	@Override
	public void clear() {
		bitmapCache.clear();
		if (diskLruCache != null) {
			diskLruCache.clear();
		}
	}

	@Override
	public boolean isCached(String url) {
		return bitmapCache.isCached(url)
				|| (diskLruCache != null && diskLruCache.isCached(url));
	}

	public void clearLocal() {
		if (diskLruCache != null) {
			diskLruCache.clear();
		}
	}

	/**
	 * 清理内存
	 */
	public void clearMemory() {
		bitmapCache.clear();
	}

	/**
	 * Without a disk cache, the persistent file path is still computed and that file deleted. The
	 * returned bitmap comes from memory only.
	 */
	@Override
	public Bitmap remove(String key) {
		Bitmap bitmap = bitmapCache.remove(key);
		if (diskLruCache != null) {
			diskLruCache.remove(key);
		} else {
			String cachePath = DiskLruCache.createFilePath(new File(
					Constants.CACHE_DIR), key, false);
			File file = new File(cachePath);
			if (file.exists()) {
				file.delete();
			}
		}
		return bitmap;
	}

	/**
	 * Returns the path a file would have, whether or not it exists; the disk cache must exist.
	 */
	public String getLocalPath(String key, boolean persistent) {
		return diskLruCache.getFilePath(key, !persistent);
	}

	/**
	 * The file the disk cache holds for key (the persistent one first), or null when there is no
	 * disk cache or no file for it.
	 */
	public String getLocalPath(String key) {
		return diskLruCache == null ? null : diskLruCache.findTargetFile(key);
	}

}
