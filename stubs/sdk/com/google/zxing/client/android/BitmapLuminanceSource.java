package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * Stand-in for part of the ZXing Android client (com.google.zxing.client.android), which is
 * not served in that form: the grey levels of an android Bitmap, for ZXing core's decoders.
 * ZXing core's RGBLuminanceSource does the work on the bitmap's pixels.
 */
public class BitmapLuminanceSource extends LuminanceSource {

	private final RGBLuminanceSource source;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		source = new RGBLuminanceSource(width, height, pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
