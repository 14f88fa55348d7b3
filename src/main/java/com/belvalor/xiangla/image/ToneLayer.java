/*
 * Builds a vertical panel of three label-and-SeekBar rows and turns slider positions into colour
 * matrices. Each bar carries its flag as a tag, so a listener can pass its progress to the
 * matching setter and then call handleImage with that flag. Only that flag's matrix is rebuilt;
 * the other two keep their last state. The three are chained brightness, saturation, hue, and the
 * chain is applied to the unchanged source each time.
 */
package com.belvalor.xiangla.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The "增强" sliders: saturation, brightness and hue. getParentView holds one labelled SeekBar per
 * setting, tagged with its flag (0 saturation, 1 brightness, 2 hue). Every bar starts in the
 * middle, which leaves the picture unchanged; handleImage applies all three settings to the
 * source bitmap and returns a new one.
 */
public class ToneLayer {

	public static final int FLAG_SATURATION = 0;
	public static final int FLAG_LUM = 1;
	public static final int FLAG_HUE = 2;

	/** Bar range; the middle value means "no change". */
	private static final int MAX_VALUE = 255;
	/**
	 * The setters divide by this value, so the top position 255 gives 255/127 ≈ 2.008 for
	 * saturation and brightness.
	 */
	private static final int MIDDLE_VALUE = 127;

	private LinearLayout mParent;
	private ArrayList<SeekBar> mSeekBars = new ArrayList<SeekBar>();

	/**
	 * These start values equal what the setters give at the middle position: 127/127 = 1 and (127
	 * − 127) = 0 degrees.
	 */
	private float mSaturation = 1f;
	private float mLum = 1f;
	private float mHue = 0f;

	/**
	 * A new ColorMatrix is the identity, so a setting not yet applied leaves the picture unchanged
	 * in the chain.
	 */
	private ColorMatrix mSaturationMatrix = new ColorMatrix();
	private ColorMatrix mLumMatrix = new ColorMatrix();
	private ColorMatrix mHueMatrix = new ColorMatrix();
	private ColorMatrix mAllMatrix = new ColorMatrix();

	public ToneLayer(Context context, int width) {
		mParent = new LinearLayout(context);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mParent.addView(createRow(context, "饱和度", FLAG_SATURATION, width));
		mParent.addView(createRow(context, "亮度", FLAG_LUM, width));
		mParent.addView(createRow(context, "色相", FLAG_HUE, width));
	}

	private View createRow(Context context, String text, int flag, int width) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);

		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		// The label gets a fifth of width and the bar seven tenths; for width 1080 that is 216 and
		// 756 pixels, with the last tenth left free.
		row.addView(label, new LinearLayout.LayoutParams(width / 5,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		SeekBar seekBar = new SeekBar(context);
		seekBar.setMax(MAX_VALUE);
		seekBar.setProgress(MIDDLE_VALUE);
		seekBar.setTag(flag);
		row.addView(seekBar, new LinearLayout.LayoutParams(width * 7 / 10,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The rows are added in flag order, so the bar for a flag sits at getSeekBars().get(flag).
		mSeekBars.add(seekBar);
		return row;
	}

	public View getParentView() {
		return mParent;
	}

	public ArrayList<SeekBar> getSeekBars() {
		return mSeekBars;
	}

	/** 0 gives grey, the middle value the picture's own saturation, the top about double. */
	public void setSaturation(int saturation) {
		mSaturation = saturation * 1.0f / MIDDLE_VALUE;
	}

	/** Scales every colour channel: 0 black, the middle value unchanged, the top about double. */
	public void setLum(int lum) {
		mLum = lum * 1.0f / MIDDLE_VALUE;
	}

	/** Turns the hues round the grey axis, from -180 to +180 degrees; the middle value is 0. */
	public void setHue(int hue) {
		// Example: progress 0 gives (0 − 127) × 180 / 127 = −180 degrees; progress 190 gives 63 ×
		// 180 / 127 ≈ 89.3.
		mHue = (hue - MIDDLE_VALUE) * 180f / MIDDLE_VALUE;
	}

	/**
	 * Rebuilds the matrix of the setting that flag names and returns a new bitmap: bm with all
	 * three settings applied. bm itself is not changed, so the settings never compound.
	 */
	public Bitmap handleImage(Bitmap bm, int flag) {
		switch (flag) {
		case FLAG_SATURATION:
			mSaturationMatrix.reset();
			mSaturationMatrix.setSaturation(mSaturation);
			break;
		case FLAG_LUM:
			mLumMatrix.reset();
			// Scales red, green and blue by mLum and leaves alpha at 1.
			mLumMatrix.setScale(mLum, mLum, mLum, 1);
			break;
		case FLAG_HUE:
			// Copies the 20 values of the freshly computed rotation into the hue matrix.
			mHueMatrix.set(hueRotation(mHue));
			break;
		}
		// postConcat applies each added matrix after the ones already in the chain, so brightness
		// acts first, then saturation, then hue.
		mAllMatrix.reset();
		mAllMatrix.postConcat(mLumMatrix);
		mAllMatrix.postConcat(mSaturationMatrix);
		mAllMatrix.postConcat(mHueMatrix);
		return ColorFilterProcessor.applyColorMatrix(bm, mAllMatrix.getArray());
	}

	/**
	 * Hue rotation by degrees round the grey axis, keeping luminance (weights 0.213, 0.715,
	 * 0.072).
	 */
	private static float[] hueRotation(float degrees) {
		// At 0 degrees cos is 1 and sin is 0, and the rows reduce to the identity. Each row's
		// coefficients sum to 1 at any angle, so grey pixels stay grey.
		double radians = Math.toRadians(degrees);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		return new float[] {
			0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f,
			0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
			0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f,
			0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
			0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f,
			0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
			0, 0, 0, 1, 0
		};
	}
}
