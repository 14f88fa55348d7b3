/*
 * Reads the external storage state and its free space from the platform on each call; nothing is
 * cached.
 */
package com.belvalor.xiangla.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Whether the SD card can be used, and how much room it has left.
 */
public class FileDiskAllocationChecker {

	private FileDiskAllocationChecker() {
	}

	public static boolean checkSdCardAvailable() {
		// Only MEDIA_MOUNTED counts, so a card mounted read-only reports as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on the SD card. */
	public static long getSDCardAvailableStore() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}
