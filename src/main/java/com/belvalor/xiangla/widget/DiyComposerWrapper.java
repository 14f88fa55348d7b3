package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.ui.BaseActivity;

/**
 * Five icon buttons placed on a half circle around the view's horizontal centre, at 180, 135, 90,
 * 45 and 0 degrees. Margins count from the bottom right corner.
 */
public class DiyComposerWrapper extends RelativeLayout
{
	private ImageButton img1;

	private ImageButton img2;

	private ImageButton img3;

	private ImageButton img4;

	private ImageButton img5;

	private int radius;

	private int imgWidth;

	private int centerX;

	private Drawable d1;

	private Drawable d2;

	private Drawable d3;

	private Drawable d4;

	private Drawable d5;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Must be set before layout(), which places every button from it. Integer division: a
		// width of 721 gives 360.
		centerX = (r - l) / 2;

		if (changed)
		{
			// Runs only when the bounds changed, so a new radius takes effect on the next size
			// change.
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
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.rightMargin = centerX + radius - d1.getIntrinsicWidth() / 2;
		params1.bottomMargin = 0;
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img1.setLayoutParams(params1);
		img1.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.rightMargin = (int) (centerX + radius * Math.cos(Math
				.toRadians(45.0D))) - d2.getIntrinsicWidth() / 2;
		// With a radius of 180, sin 45 degrees gives 127.28, cut to 127. The margin places the
		// button's bottom edge, not its centre.
		params2.bottomMargin = (int) (radius * Math.sin(Math.toRadians(45.0D)));
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img2.setLayoutParams(params2);
		img2.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.rightMargin = centerX - d3.getIntrinsicWidth() / 2;
		params3.bottomMargin = radius;
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img3.setLayoutParams(params3);
		img3.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.rightMargin = (int) (centerX - radius * Math.cos(Math
				.toRadians(45.0D))) - d4.getIntrinsicWidth() / 2;
		params4.bottomMargin = (int) (radius * Math.sin(Math.toRadians(45.0D)));
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img4.setLayoutParams(params4);
		img4.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.rightMargin = centerX - radius - d5.getIntrinsicWidth() / 2;
		params5.bottomMargin = 0;
		params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img5.setLayoutParams(params5);
		img5.setVisibility(View.GONE);
	}

	public void init()
	{
		// The context must be a BaseActivity or this cast throws. A 720-pixel screen gives a
		// radius of 180.
		radius = (((BaseActivity) getContext()).getScreenWidth() / 4);

		img1 = new ImageButton(getContext());
		d1 = getResources().getDrawable(R.drawable.ic_composer_take_photo);
		img1.setBackgroundDrawable(d1);

		img2 = new ImageButton(getContext());
		d2 = getResources().getDrawable(R.drawable.ic_composer_decoration);
		// imgWidth keeps the widest of the icons compared here.
		if (imgWidth < d2.getIntrinsicWidth())
			imgWidth = d2.getIntrinsicWidth();
		img2.setBackgroundDrawable(d2);

		img3 = new ImageButton(getContext());
		d3 = getResources().getDrawable(R.drawable.ic_composer_recording);
		if (imgWidth < d3.getIntrinsicWidth())
			imgWidth = d3.getIntrinsicWidth();
		img3.setBackgroundDrawable(d3);

		img4 = new ImageButton(getContext());
		d4 = getResources().getDrawable(R.drawable.ic_composer_text);
		if (imgWidth < d4.getIntrinsicWidth())
			imgWidth = d4.getIntrinsicWidth();
		img4.setBackgroundDrawable(d4);

		img5 = new ImageButton(getContext());
		d5 = getResources().getDrawable(R.drawable.ic_composer_background);
		if (imgWidth < d5.getIntrinsicWidth())
			imgWidth = d5.getIntrinsicWidth();
		img5.setBackgroundDrawable(d5);

		addView(img1);
		addView(img2);
		addView(img3);
		addView(img4);
		addView(img5);
	}

	public int getRadius()
	{
		return radius;
	}

	/**
	 * Only used when layout() next runs.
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
