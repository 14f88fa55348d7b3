/*
 * Frames a picture by building a BordersImageProcessor for the chosen frame and returning its
 * output. The constructor keeps nothing, so each addFrame call needs the bitmap passed in.
 */
package com.belvalor.xiangla.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.belvalor.xiangla.widget.CropImageView;

/**
 * Puts one of BordersImageProcessor's eight frames round a picture for the "边框" screen. The
 * screen shows the result in its CropImageView itself.
 */
public class ImageFrameAdder {

	/** Flag of a frame tiled round the picture from edge and corner pieces. */
	public static final int FRAME_SMALL = 2;

	public ImageFrameAdder(Context context, CropImageView imageView, Bitmap bitmap) {
	}

	/**
	 * Returns a new bitmap: bm inside frame number res (1..8, the order of
	 * BordersImageProcessor.resourcesArray). Flags other than FRAME_SMALL return bm itself.
	 */
	public Bitmap addFrame(int flag, Bitmap bm, int res) {
		if (flag == FRAME_SMALL) {
			// res is 1-based: res 1 picks resourcesArray[0] and res 8 picks resourcesArray[7]; res
			// 0 or 9 throws ArrayIndexOutOfBoundsException.
			return new BordersImageProcessor(BordersImageProcessor.resourcesArray[res - 1])
					.processImage(bm);
		}
		return bm;
	}
}
