/*
 * Applies a colour filter to a bitmap. The filter array is chosen with setColorMatrix;
 * processImage passes it with the bitmap to applyColorMatrix, which reads every pixel, transforms
 * it with the 4x5 matrix, clamps each channel through clamp and writes the result into a new
 * ARGB_8888 bitmap. setColorMatrix must be called before processImage.
 */
package com.belvalor.xiangla.image;

import android.graphics.Bitmap;

/**
 * Colour filters for the "特效" screen. Each filter is a 4x5 colour matrix as android.graphics.ColorMatrix
 * lays it out: row by row R', G', B', A' = a*R + b*G + c*B + d*A + e, with colours in 0..255.
 * processImage applies the matrix set last to every pixel and returns a new bitmap; the source is
 * left as it is.
 */
public class ColorFilterProcessor implements ImageProcessor {

	/** LOMO: more saturation and contrast, a little warmer. */
	public static final float[] LOMO = {
		1.694f, -0.248f, -0.046f, 0, -41.2f,
		-0.126f, 1.572f, -0.046f, 0, -46.2f,
		-0.126f, -0.248f, 1.774f, 0, -66.2f,
		0, 0, 0, 1, 0
	};

	/** 淡雅: half the saturation, lighter and softer. */
	public static final float[] DANYA = {
		0.585f, 0.266f, 0.05f, 0, 42.8f,
		0.135f, 0.715f, 0.05f, 0, 42.8f,
		0.135f, 0.266f, 0.5f, 0, 42.8f,
		0, 0, 0, 1, 0
	};

	/** 清宁: a little less saturation, cool green-blue. */
	public static final float[] QINGNING = {
		0.774f, 0.106f, 0.02f, 0, 0,
		0.063f, 0.964f, 0.023f, 0, 10,
		0.066f, 0.13f, 0.904f, 0, 15,
		0, 0, 0, 1, 0
	};

	/** 浪漫: soft pink. */
	public static final float[] LANGMAN = {
		1.023f, 0.065f, 0.012f, 0, 25,
		0.028f, 0.911f, 0.01f, 0, 5,
		0.031f, 0.062f, 0.957f, 0, 20,
		0, 0, 0, 1, 0
	};

	/** 哥特: nearly grey, hard contrast, dark with a cold cast. */
	public static final float[] GETE = {
		0.816f, 0.661f, 0.123f, 0, -106.8f,
		0.336f, 1.141f, 0.123f, 0, -111.8f,
		0.37f, 0.727f, 0.664f, 0, -104.48f,
		0, 0, 0, 1, 0
	};

	/** 光晕: brighter, with the shadows lifted. */
	public static final float[] GUANGYUN = {
		1.02f, 0, 0, 0, 43.04f,
		0, 1.02f, 0, 0, 43.04f,
		0, 0, 1.02f, 0, 43.04f,
		0, 0, 0, 1, 0
	};

	/** 酒红: red raised, green and blue lowered. */
	public static final float[] JIUHONG = {
		1.391f, -0.077f, -0.014f, 0, 10,
		-0.021f, 0.729f, -0.008f, 0, -5,
		-0.024f, -0.047f, 0.871f, 0, 0,
		0, 0, 0, 1, 0
	};

	/** 蓝调: blue raised, red lowered. */
	public static final float[] LANDIAO = {
		0.8f, 0, 0, 0, 0,
		0, 0.95f, 0, 0, 0,
		0, 0, 1.3f, 0, 20,
		0, 0, 0, 1, 0
	};

	/** 梦幻: soft, light and violet. */
	public static final float[] MENGHUAN = {
		0.664f, 0.149f, 0.028f, 0, 46.88f,
		0.072f, 0.702f, 0.026f, 0, 30.6f,
		0.079f, 0.156f, 0.645f, 0, 63.16f,
		0, 0, 0, 1, 0
	};

	/** 夜色: darker and blue. */
	public static final float[] YESE = {
		0.553f, 0.124f, 0.023f, 0, -10,
		0.072f, 0.702f, 0.026f, 0, -5,
		0.108f, 0.212f, 0.88f, 0, 10,
		0, 0, 0, 1, 0
	};

	/** 黑白: grey by luminance. */
	public static final float[] HEIBAI = {
		0.3f, 0.59f, 0.11f, 0, 0,
		0.3f, 0.59f, 0.11f, 0, 0,
		0.3f, 0.59f, 0.11f, 0, 0,
		0, 0, 0, 1, 0
	};

	/** 怀旧: sepia, like an old photo. */
	public static final float[] HUAJIU = {
		0.393f, 0.769f, 0.189f, 0, 0,
		0.349f, 0.686f, 0.168f, 0, 0,
		0.272f, 0.534f, 0.131f, 0, 0,
		0, 0, 0, 1, 0
	};

	/** The filter processImage applies; null until one is set. */
	private float[] colorMatrix;

	public void setColorMatrix(float[] colorMatrix) {
		// Keeps the array itself, not a copy, so changing the array later changes the filter.
		this.colorMatrix = colorMatrix;
	}

	public float[] getColorMatrix() {
		return colorMatrix;
	}

	@Override
	public Bitmap processImage(Bitmap bm) {
		// With no matrix set, indexing the null array in applyColorMatrix throws
		// NullPointerException.
		return applyColorMatrix(bm, colorMatrix);
	}

	/**
	 * Returns a new ARGB_8888 bitmap with the 4x5 matrix m applied to every pixel of src; each
	 * result channel is clamped to 0..255.
	 */
	static Bitmap applyColorMatrix(Bitmap src, float[] m) {
		int width = src.getWidth();
		int height = src.getHeight();
		// Holds every pixel at once, width*height ints, in addition to the source and result
		// bitmaps.
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int color = pixels[i];
			// The unsigned shift keeps alpha in 0..255; a signed shift would make alpha above 127
			// negative.
			int a = color >>> 24;
			int r = (color >> 16) & 0xff;
			int g = (color >> 8) & 0xff;
			int b = color & 0xff;
			// Example with HEIBAI: r=200, g=100, b=50 gives 0.3*200 + 0.59*100 + 0.11*50 = 124.5,
			// rounded to 125 for each of r, g and b.
			int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
			int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
			int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
			// The alpha row runs through the same matrix; in every filter above it is 0,0,0,1,0,
			// so alpha stays as it was.
			int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
			pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
		}
		// The result is always ARGB_8888, whatever the source config.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	private static int clamp(float value) {
		// Math.round rounds halves up, so 124.5 becomes 125. Example with GUANGYUN: r=230 gives
		// 1.02*230 + 43.04 = 277.64, rounded to 278 and clamped to 255.
		int v = Math.round(value);
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
