/*
 * An empty holder whose constructor ignores its context and keeps no state.
 */
package com.belvalor.xiangla.image;

import android.content.Context;

/**
 * Picture effects holder of the "边框" screen. The screen only creates it; it does no work of its
 * own.
 */
public class ImageSpecific {

	public ImageSpecific(Context context) {
	}
}
