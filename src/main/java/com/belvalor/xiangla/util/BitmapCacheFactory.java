/*
 * Builds the app's BitmapCache from the per-app heap limit the ActivityManager reports.
 */
package com.belvalor.xiangla.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Sizes the memory image cache to an eighth of the memory the system gives the app.
 */
public class BitmapCacheFactory {

	private BitmapCacheFactory() {
	}

	public static BitmapCache createInstance(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClassMb = am.getMemoryClass();
		// The multiplication runs before the division: a 64 MB memory class gives 67,108,864 / 8 =
		// 8,388,608 bytes.
		return new BitmapCache(1024 * 1024 * memoryClassMb / 8);
	}
}
