/*
 * Builds five icon buttons in a custom RelativeLayout and places them on an upper half circle
 * around the bottom-centre of the view. init creates the buttons and icons and derives the radius
 * from the hosting activity's screen width. onLayout then records the horizontal centre and, when
 * the bounds change, calls layout() to place every button and hide it. Callers read the centre,
 * radius and icon width through the getters.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.ui.BaseActivity;

public class DiyComposerWrapper extends RelativeLayout
{
	private ImageButton takePhotoBtn;

	private ImageButton decorationBtn;

	private ImageButton recordingBtn;

	private ImageButton textBtn;

	private ImageButton backgroundBtn;

	/**
	 * Distance in pixels from the bottom-centre point to each button's centre; init sets it to a
	 * quarter of the screen width.
	 */
	private int radius;

	/**
	 * Largest intrinsic width among the decoration, recording, text and background icons, as init
	 * computes it; 0 until init runs.
	 */
	private int imgWidth;

	/**
	 * Half of this view's current width, taken from the last onLayout; 0 before the first layout
	 * pass.
	 */
	private int centerX;

	private Drawable takePhotoIcon;

	private Drawable decorationIcon;

	private Drawable recordingIcon;

	private Drawable textIcon;

	private Drawable backgroundIcon;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// centerX must be updated before layout(), because every right margin there is measured
		// from it.
		centerX = (r - l) / 2;

		if (changed)
		{
			layout();
		}
	}

	public DiyComposerWrapper(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public DiyComposerWrapper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DiyComposerWrapper(Context context)
	{
		super(context);
		init();
	}

	public int getCenterX()
	{
		return centerX;
	}

	/**
	 * Resets every button to GONE.
	 */
	public void layout()
	{
		// Each button is pinned to the bottom-right corner, so its right margin sets its
		// horizontal position, measured leftward from the right edge. A margin of centerX minus
		// half the icon width centres the icon. For example, with a width of 720, a radius of 180
		// and an icon 100 wide, this button gets 360 + 180 - 50 = 490, which puts it 180 left of
		// centre at the base of the arc.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.rightMargin = centerX + radius - takePhotoIcon.getIntrinsicWidth() / 2;
		params1.bottomMargin = 0;
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		takePhotoBtn.setLayoutParams(params1);
		takePhotoBtn.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The point at 135 degrees lies radius·cos45 left of centre and radius·sin45 up. With
		// radius 180 the margin is (int)(360 + 127.28) - 50 = 437 and the bottom margin is 127.
		// The cast is applied before the half width is subtracted.
		params2.rightMargin = (int) (centerX + radius * Math.cos(Math
				.toRadians(45.0D))) - decorationIcon.getIntrinsicWidth() / 2;
		params2.bottomMargin = (int) (radius * Math.sin(Math.toRadians(45.0D)));
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		decorationBtn.setLayoutParams(params2);
		decorationBtn.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This is the top of the arc, directly above the centre at height radius.
		params3.rightMargin = centerX - recordingIcon.getIntrinsicWidth() / 2;
		params3.bottomMargin = radius;
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		recordingBtn.setLayoutParams(params3);
		recordingBtn.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This mirrors the decoration button at 45 degrees, to the right of centre.
		params4.rightMargin = (int) (centerX - radius * Math.cos(Math
				.toRadians(45.0D))) - textIcon.getIntrinsicWidth() / 2;
		params4.bottomMargin = (int) (radius * Math.sin(Math.toRadians(45.0D)));
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		textBtn.setLayoutParams(params4);
		textBtn.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This is the right end of the arc, radius to the right of centre, at the bottom edge.
		params5.rightMargin = centerX - radius - backgroundIcon.getIntrinsicWidth() / 2;
		params5.bottomMargin = 0;
		params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		backgroundBtn.setLayoutParams(params5);
		backgroundBtn.setVisibility(View.GONE);
	}

	public void init()
	{
		// The context must be a BaseActivity, otherwise this cast throws ClassCastException. The
		// drawables read below are also required later by layout(), so init has to run before any
		// layout pass.
		radius = (((BaseActivity) getContext()).getScreenWidth() / 4);

		takePhotoBtn = new ImageButton(getContext());
		takePhotoIcon = getResources().getDrawable(R.drawable.ic_composer_take_photo);
		takePhotoBtn.setBackgroundDrawable(takePhotoIcon);

		decorationBtn = new ImageButton(getContext());
		decorationIcon = getResources().getDrawable(R.drawable.ic_composer_decoration);
		if (imgWidth < decorationIcon.getIntrinsicWidth())
			imgWidth = decorationIcon.getIntrinsicWidth();
		decorationBtn.setBackgroundDrawable(decorationIcon);

		recordingBtn = new ImageButton(getContext());
		recordingIcon = getResources().getDrawable(R.drawable.ic_composer_recording);
		if (imgWidth < recordingIcon.getIntrinsicWidth())
			imgWidth = recordingIcon.getIntrinsicWidth();
		recordingBtn.setBackgroundDrawable(recordingIcon);

		textBtn = new ImageButton(getContext());
		textIcon = getResources().getDrawable(R.drawable.ic_composer_text);
		if (imgWidth < textIcon.getIntrinsicWidth())
			imgWidth = textIcon.getIntrinsicWidth();
		textBtn.setBackgroundDrawable(textIcon);

		backgroundBtn = new ImageButton(getContext());
		backgroundIcon = getResources().getDrawable(R.drawable.ic_composer_background);
		if (imgWidth < backgroundIcon.getIntrinsicWidth())
			imgWidth = backgroundIcon.getIntrinsicWidth();
		backgroundBtn.setBackgroundDrawable(backgroundIcon);

		// Children are added in arc order, from the left end to the right end.
		addView(takePhotoBtn);
		addView(decorationBtn);
		addView(recordingBtn);
		addView(textBtn);
		addView(backgroundBtn);
	}

	public int getRadius()
	{
		return radius;
	}

	/**
	 * The new radius only affects positions at the next layout() call; it does not trigger a
	 * relayout itself.
	 */
	public void setRadius(int radius)
	{
		this.radius = radius;
	}

	public int getImgWidth()
	{
		return imgWidth;
	}
}
