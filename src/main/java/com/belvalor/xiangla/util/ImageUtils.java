/*
 * Gathers the app's bitmap helpers: size-aware decoding, rotation from EXIF data, scaling,
 * circular cropping, saving to a file or to PNG bytes, and starting the system crop screen.
 * decodeFile, readPictureDegree and rotateBitmap can combine to load an upright photo at about
 * screen size. No method here recycles the bitmaps it is given; that stays with the caller.
 */
package com.belvalor.xiangla.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, scaling, rotating, saving and snapshotting of pictures.
 */
public class ImageUtils {

	/** Request code of the crop screen started by startPicCut. */
	private static final int REQUEST_PIC_CUT = 3;

	private ImageUtils() {
	}

	/** A bitmap that can still be drawn. */
	public static boolean bitmapAvailable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0
				&& bitmap.getHeight() > 0;
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes at the largest power-of-two reduction that still covers width x height, so a big
	 * photo costs no more memory than the screen needs.
	 */
	public static Bitmap decodeFile(String path, int width, int height) {
		return decodeFile(path, width, height, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap decodeFile(String path, int width, int height, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass only reads the image size into outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// A width or height of 0 or less skips sampling and decodes at full size. An unreadable
		// file also leaves the loop idle, and the second decode then returns null.
		if (width > 0 && height > 0) {
			// The sample size doubles while the halved image still covers the target. For 4000 x
			// 3000 with a 1000 x 700 target it goes to 2 (2000 x 1500), then 4 (1000 x 750), and
			// stops because 500 < 1000, so the decode is 1000 x 750.
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** What the view shows now, drawn into a new bitmap of its size. */
	public static Bitmap getViewBitmap(View view) {
		// The view must already be laid out: a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/** The rotation in degrees recorded in a photo's EXIF data (0 when none). */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored and transposed orientations fall through to 0, as do a file without EXIF
			// data and one that cannot be read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The result takes the rotated bounds, so 400 x 300 turned 90 degrees gives 300 x 400;
		// with degree 0 it may be the source object itself.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}

	/**
	 * Scales to width x height; a height of 0 keeps the aspect ratio for the given width.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleWidth = (float) width / w;
		// With height 0 both axes use width / w: 800 x 600 scaled to width 400 gives a factor of
		// 0.5 and a 400 x 300 result.
		float scaleHeight = height > 0 ? (float) height / h : scaleWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Writes the bitmap to path (PNG for a .png name, JPEG otherwise), creating its folder, and
	 * returns path, or null when it could not be written.
	 */
	public static String saveToLocal(String path, Bitmap bitmap) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Only the extension chooses the format; quality 100 has no effect on PNG, which is
		// lossless.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Opens the system crop screen for a square avatar; its result (request code 3) carries the
	 * cropped bitmap in the extra "data".
	 */
	public static void startPicCut(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_PIC_CUT);
	}

	/** The largest centred circle of the bitmap, the rest transparent. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Takes the centred square of the shorter side: a 200 x 100 bitmap gives size 100, left 50
		// and top 0.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		// Clears the new bitmap to transparent before the circle is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		// SRC_IN keeps source pixels only where the oval already covers, so the photo is cut to
		// the circle and its anti-aliased edge blends in.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/** The bitmap as PNG bytes. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality has no effect on PNG. The whole bitmap is encoded into memory, so a large image
		// makes a large array.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
