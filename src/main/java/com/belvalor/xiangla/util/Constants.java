/*
 * Collects values shared by many screens: two cache folder paths, intent extra keys, two mutable
 * globals and tables of drawable ids. Both folder paths are computed once, when the class first
 * loads, through XianglaApplication.getContext(), so the application context must be ready before
 * any code touches Constants. cacheDir starts out equal to CACHE_DIR and can be pointed elsewhere
 * at runtime, while accessToken_sina stays null until something sets it. The two border tables are
 * read in parallel, so they must keep the same length.
 */
package com.belvalor.xiangla.util;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Paths, intent extra keys and resource tables shared by the screens.
 */
public final class Constants {

	/**
	 * No instances are made; every member is static.
	 */
	private Constants() {
	}

	/**
	 * The app's picture cache folder, ending with "/": a folder in the external cache dir while the
	 * SD card is mounted, otherwise in the internal cache dir (the same rule as
	 * DiskLruCache.getDiskCache). Its parent exists, so a single mkdir creates it.
	 */
	public static final String CACHE_DIR = DiskLruCache.getDiskCache(
			XianglaApplication.getContext(), "xiangla").getPath() + "/";

	/** Copies of the files of a failed send, kept for the resend. */
	public static final String TEMP_DIR = DiskLruCache.getDiskCache(
			XianglaApplication.getContext(), "xiangla_temp").getPath() + "/";

	/**
	 * Extra key of the card picture handed to SendCardActivity. The card editor puts it as
	 * "picturePath", so the key has that value.
	 */
	public static final String SCREENSHOT_PATH = "picturePath";

	/** Extra key of the picture handed to CardEditorActivity. */
	public static final String EXTRA_SCREENSHOT_PATH = "screenshotPath";

	/** Working folder of the photo editing screens (ending with "/"); EditPicActivity sets it. */
	public static String cacheDir = CACHE_DIR;

	/** The Sina Weibo token of the current sign-in, set by the Sina binding. */
	public static Oauth2AccessToken accessToken_sina;

	/** Accessories that can be put on a photo. */
	public static final int[] ACCESSORY_IDS = { R.drawable.accessory_heart,
			R.drawable.accessory_star, R.drawable.accessory_flower };

	/** Text accessories. */
	public static final int[] ACCESSORY_TEXT_IDS = { R.drawable.accessory_text_blessing,
			R.drawable.accessory_text_love };

	/** Border thumbnails; index 0 is "no border". */
	public static final int[] BORDER_PIC_THUMB_IDS = { R.drawable.border_thumb_none,
			R.drawable.border_thumb_red, R.drawable.border_thumb_blue };

	/** Full-size borders, in the order of BORDER_PIC_THUMB_IDS. */
	public static final int[] BORDER_PIC_HD_IDS = { R.drawable.border_hd_none,
			R.drawable.border_hd_red, R.drawable.border_hd_blue };
}
