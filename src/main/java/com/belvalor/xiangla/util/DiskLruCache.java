/*
 * Disk cache of bitmaps stored as PNG files, one file per key, with an access-ordered map from key
 * to file path acting as the LRU index. put writes a file and records it, get and containsKey also
 * adopt files already on disk, and flushCache evicts the least recently used entries once the item
 * or byte limit is passed. A file is temporary or persistent by its name prefix: clearCache
 * deletes only temporary files, while clear(File) deletes everything in the directory. Instance
 * methods that change the map mostly synchronize on it, and the item and byte counters are kept
 * alongside it.
 */
package com.belvalor.xiangla.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache implements Cache<String, Bitmap> {

	private static final String TAG = "DiskLruCache";

	// initial size of the mLinkedHashMap. No need for this to be very large.
	private static final int INITIAL_CAPACITY = 32;

	// This is the load factor of the mLinkedHashMap.
	private static final float LOAD_FACTOR = 0.75f;

	// Maximum number of items to store in the cache.
	private final int maxCacheItemSize = 64; // Default is 64.

	// Maximum number of bytes the cache should use.
	private long maxCacheByteSize = 1024 * 1024 * 5; // Default is 5MB

	// Compression quality.
	private int mCompressQuality = 75;

	/**
	 * Prefix of temporary file names; persistent names start with "pers_", so they never match
	 * this filter.
	 */
	public static final String TEMPORARY_PREFIX = "cache_";

	// Persistent cache: files are not removed by clearCache(File)
	public static final String PERSISTENT_PREFIX = "pers_cache_";

	// A filename filter to use to identify the cache filenames which have
	// TEMPORARY_PREFIX prepended.
	private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(TEMPORARY_PREFIX);
		}
	};

	private static final FilenameFilter persistentFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(PERSISTENT_PREFIX);
		}
	};

	/**
	 * Returns null when cacheDir is not a writable directory, or when usable space still does not
	 * exceed maxByteSize after temporary files are deleted; callers must handle that.
	 */
	public static DiskLruCache openCache(Context context, File cacheDir,
			long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			// Check to see if the number cacheDir has enough free space to
			// store this many items
			if (Utils.getUsableSpace(cacheDir) < maxByteSize) {
				clearCache(cacheDir);
			}

			// Still couldn't high enough free space for max cache byte size?
			// Something else is using up the space.
			if (Utils.getUsableSpace(cacheDir) > maxByteSize) {
				return new DiskLruCache(cacheDir, maxByteSize);
			}
		}
		return null;
	}

	/**
	 * LinkedHashMap being used as an LRU cache. Note that this LinkedHashMap is
	 * accessed by multiple threads. Synchronize on the object when accessing.
	 */
	private final Map<String, String> mLinkedHashMap;

	/*
	 * A file object pointing to the cache directory.
	 */
	private final File mCacheDir;

	/**
	 * The true access-order flag moves a key to the end on each get or put, so the iterator starts
	 * at the least recently used entry.
	 */
	private DiskLruCache(File cacheDir, long maxByteSize) {
		mLinkedHashMap = Collections
				.synchronizedMap(new LinkedHashMap<String, String>(
						INITIAL_CAPACITY, LOAD_FACTOR, true));

		mCacheDir = cacheDir;

		maxCacheByteSize = maxByteSize;
	}

	@Override
	public void put(String key, Bitmap data) {
		put(key, data, true);
	}

	/**
	 * temporary picks the file name prefix. A key already in the map is neither rewritten nor
	 * re-encoded. If the write fails, nothing is recorded and the error is only logged.
	 */
	public void put(String key, Bitmap data, boolean temporary) {
		synchronized (mLinkedHashMap) {
			if (mLinkedHashMap.get(key) == null) { // not contain the key
				try {
					final String file = createFilePath(mCacheDir, key,
							temporary);
					// The file is recorded, sized and allowed to trigger eviction only after it
					// has been written.
					if (writeBitmapToFile(data, file)) {
						put(key, file);
						flushCache();
					}
				} catch (final FileNotFoundException e) {
					Log.e(TAG, "Error in put: " + e.getMessage());
				} catch (final IOException e) {
					Log.e(TAG, "Error in put: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns where the file would be, whether or not it exists.
	 */
	public String getFilePath(String key, boolean temporary) {
		return createFilePath(mCacheDir, key, temporary);
	}

	// items in the cache.
	private int cacheItemSize = 0;
	// store the size of bytes in the cache.
	private int cacheByteSize = 0;

	private void put(String key, String file) {
		String counted = mLinkedHashMap.put(key, file);
		cacheItemSize = mLinkedHashMap.size();
		// a key already in the map has its file's bytes counted already
		if (counted == null) {
			cacheByteSize += new File(file).length();
		}
	}

	/**
	 * Runs with the map lock held, from put. Example: at 70 items and under the byte limit, one
	 * call removes 4 entries and leaves 66 until the next put; at 66 items it removes 2.
	 */
	private void flushCache() {
		Map.Entry<String, String> eldestEntry;
		File eldestFile;
		long eldestFileSize;
		int count = 0;
		int maxRemoovals = 4;
		// Prune the oldest entries if a limit is reached, but remove no more
		// than four at a time. There is no reason to flush ALL of the
		// entries, just some of them in order to get below the limits
		while (count < maxRemoovals
				&& (cacheItemSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize) ) {
			eldestEntry = mLinkedHashMap.entrySet().iterator().next();
			eldestFile = new File(eldestEntry.getValue());
			// The size is read before deletion, since a deleted file reports length 0.
			eldestFileSize = eldestFile.length();
			mLinkedHashMap.remove(eldestEntry.getKey());
			eldestFile.delete();

			cacheItemSize = mLinkedHashMap.size();
			cacheByteSize -= eldestFileSize;
			count++;

			Log.d(TAG, "flushCache - Removed cache file, " + eldestFile
					+ ", " + eldestFileSize);
		}
	}

	/**
	 * Returns 0 when neither a persistent nor a temporary file exists for key.
	 */
	public long getFileLength(String key) {
		String tagFile = findTargetFile(key);
		return tagFile != null ? new File(tagFile).length() : 0;
	}

	@Override
	public Bitmap get(String key) {
		// A miss in the map still checks the directory, so files written before the map knew of
		// them are adopted and counted.
		synchronized (mLinkedHashMap) {
			final String file = mLinkedHashMap.get(key);
			if (file != null) {
				Log.d(TAG, "Disk cache hit");
				return decode(file);
			} else {
				String tagFile = findTargetFile(key);
				if (tagFile != null) {
					put(key, tagFile);
					Log.d(TAG, "Disk cache hit (existing file)");
					return decode(tagFile);
				}
			}
		}
		return null;
	}

	/**
	 * A persistent file wins over a temporary one when both exist; returns null when neither does.
	 */
	public String findTargetFile(String key) {
		String tagFile = null;
		final String existingPersFile = createFilePath(mCacheDir, key, false);
		final String existingTempFile = createFilePath(mCacheDir, key, true);

		if ((new File(existingPersFile)).exists()) {
			tagFile = existingPersFile;
		} else if ((new File(existingTempFile)).exists()) {
			tagFile = existingTempFile;
		}
		return tagFile;
	}

	@SuppressLint("NewApi")
	private Bitmap decode(String file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		return BitmapFactory.decodeFile(file, opts);
	}

	/**
	 * Checks the file by decoding only the image bounds. A readable image is recorded in the map;
	 * a missing or undecodable file has its key dropped.
	 */
	public boolean containsKey(String key) {
		boolean contained = false;
		String targetFile = null;
		if (mLinkedHashMap.containsKey(key)) {
			targetFile = mLinkedHashMap.get(key);
		} else {
			targetFile = findTargetFile(key);
		}

		if (targetFile != null) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(targetFile, options);
			if (options.outHeight > 0 && options.outWidth > 0) {
				contained = true;
				put(key, targetFile);
			} else {
				mLinkedHashMap.remove(key);
			}
		} else {
			mLinkedHashMap.remove(key);
		}
		return contained;
	}

	/**
	 * Temporary entries leave the map and their sizes are subtracted before the files themselves
	 * are deleted, so the counters match what remains.
	 */
	public void clearCache() {
		synchronized (mLinkedHashMap) {
			// the map forgets the temporary files that are deleted, so their keys cache again
			Iterator<String> files = mLinkedHashMap.values().iterator();
			while (files.hasNext()) {
				File file = new File(files.next());
				if (cacheFileFilter.accept(mCacheDir, file.getName())) {
					// The length is taken here because after clearCache(File) deletes the file it
					// would read as 0.
					cacheByteSize -= file.length();
					files.remove();
				}
			}
			cacheItemSize = mLinkedHashMap.size();
			DiskLruCache.clearCache(mCacheDir);
		}
	}

	public static void clearCache(final Context context,
			final String uniqueName) {
		final File cacheDir = getDiskCache(context, uniqueName);

		clearCache(cacheDir);
	}

	/**
	 * Deletes only files starting with "cache_"; listFiles returns null when the directory is
	 * missing or unreadable. The map and counters of an open instance are not updated.
	 */
	public static void clearCache(final File cacheDir) {
		final File[] cacheFiles = cacheDir.listFiles(cacheFileFilter);
		if (cacheFiles == null) { // no such folder yet
			return;
		}
		System.out.println("length:" + cacheFiles.length);
		for (int i = 0; i < cacheFiles.length; i++) {
			cacheFiles[i].delete();
		}
	}

	public static void clearPersistent(final File cacheDir) {
		final File[] cacheFiles = cacheDir.listFiles(persistentFileFilter);
		if (cacheFiles == null) { // no such folder yet
			return;
		}
		System.out.println("length:" + cacheFiles.length);
		for (int i = 0; i < cacheFiles.length; i++) {
			cacheFiles[i].delete();
		}
	}

	/**
	 * Removes every file in the directory regardless of prefix; a subdirectory that is not empty
	 * is not deleted.
	 */
	public static void clear(final File cacheDir) {
		final File[] cacheFiles = cacheDir.listFiles();
		if (cacheFiles == null) { // no such folder yet
			return;
		}
		for (int i = 0; i < cacheFiles.length; i++) {
			cacheFiles[i].delete();
		}
	}

	/**
	 * Uses the external cache directory when external storage is mounted, and the internal one
	 * otherwise.
	 */
	public static File getDiskCache(final Context context,
			final String uniqueName) {
		final String cachePath = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? Utils.getExternalCacheDir(context)
				.getPath() : context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Example: key "a b*c" loses the "*", encodes to "a+bc", and becomes <dir>/cache_a+bc when
	 * temporary or <dir>/pers_cache_a+bc otherwise. Creates the directory if missing, and returns
	 * null only when UTF-8 is unsupported.
	 */
	public static String createFilePath(final File cacheDir, final String key,
			boolean temporary) {

		try {
			// Use URLEncoder to ensure we have a valid filename
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			return cacheDir.getAbsolutePath()
					+ File.separator
					+ (temporary ? TEMPORARY_PREFIX : PERSISTENT_PREFIX)
					+ URLEncoder.encode(key.replace("*", ""),
							"UTF-8");
		} catch (final UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
		}

		return null;
	}

	public String createFilePath(String key) {
		return createFilePath(mCacheDir, key, true);
	}

	public static String createFilePath(final File cacheDir, final String key) {
		return createFilePath(cacheDir, key, true);
	}

	/**
	 * Writes a bitmap to a file.
	 * 
	 * @param bitmap
	 *            The bitmap to write.
	 * @param file
	 *            The file to write to.
	 * @return true if it was successfully written to a file, false otherwise.
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, String file)
			throws IOException, FileNotFoundException {

		// The 8192-byte buffer batches writes, and the stream is closed in finally even when
		// compress throws.
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file),
					8192);
			return bitmap.compress(Bitmap.CompressFormat.PNG, this.mCompressQuality,
					out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Only temporary files are removed; persistent files stay on disk.
	 */
	@Override
	public void clear() {
		clearCache();
	}

	@Override
	public boolean isCached(String url) {
		return containsKey(url);
	}

	/**
	 * Deletes the persistent file if present, otherwise the temporary one, and always returns
	 * null. The item and byte counters are left as they were.
	 */
	@Override
	public Bitmap remove(String key) {
		synchronized (mLinkedHashMap) {
			String tagFile = findTargetFile(key);
			mLinkedHashMap.remove(key);
			if (tagFile != null) {
				File file = new File(tagFile);
				file.delete();
			}
		}
		return null;
	}
}
