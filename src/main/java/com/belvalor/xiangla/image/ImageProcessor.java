/*
 * Single-method contract for a bitmap effect: one bitmap in, one out.
 */
package com.belvalor.xiangla.image;

import android.graphics.Bitmap;

/**
 * A picture effect: takes a bitmap and returns the processed one.
 */
public interface ImageProcessor {

	public Bitmap processImage(Bitmap bm);
}
