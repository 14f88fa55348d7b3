/*
 * Draws one dot per pager view, centred in the padded area. The current dot is filled in orange
 * and the rest in grey. setViewPager sets the starting page, and onScrolled moves the current page
 * as the pager scrolls. onMeasure and onDraw both ask the pager for the count each time, so the
 * number of dots follows the adapter.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager: one dot per page, the current page's dot filled. The pager tells it
 * about scrolling through onScrolled. The page count is read when drawing, not when binding, so it
 * may be bound before the pager has an adapter.
 */
public class CirclePagerIndicator extends View {

	private static final int FILL_COLOR = 0xFFFF8800;
	private static final int STROKE_COLOR = 0xFFBBBBBB;

	private IndicatableViewPager mViewPager;
	private int mCurrentPage;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mSpacing;

	public CirclePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3.5f * density;
		// In pixels: at density 2 the radius is 7 and the gap is 16, so dot centres are 30 pixels
		// apart.
		mSpacing = 8 * density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(FILL_COLOR);
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(STROKE_COLOR);
	}

	/**
	 * Binds the indicator to a pager and marks the page at index as current.
	 */
	public void setViewPager(IndicatableViewPager viewPager, int index) {
		mViewPager = viewPager;
		mCurrentPage = index;
		invalidate();
	}

	/**
	 * Called with the pager's scroll position; the current page is the one whose left edge is
	 * nearest to l.
	 */
	public void onScrolled(int l, int t, int oldl, int oldt) {
		if (mViewPager == null) {
			return;
		}
		int width = mViewPager.getWidth();
		if (width > 0) {
			// Rounds to the nearest page. With a width of 720, a scroll of 1000 gives 1.39, which
			// is page 1; a scroll of 1100 gives 1.53, which is page 2.
			int page = Math.round((float) l / width);
			if (page != mCurrentPage) {
				mCurrentPage = page;
				invalidate();
			}
		}
	}

	private int getCount() {
		// Zero until both a pager and its adapter exist, so binding early just draws nothing.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getViewsCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float step = mRadius * 2 + mSpacing;
		// Three dots at density 2 span 3 × 14 + 2 × 16 = 74 pixels. The first centre is half the
		// free width plus one radius in from the left padding.
		float total = count * mRadius * 2 + (count - 1) * mSpacing;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Clamped so a page past either end, or a count that shrank, still fills a real dot.
		int current = Math.max(0, Math.min(mCurrentPage, count - 1));
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == current ? mPaintFill
					: mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// max keeps zero dots from adding a negative gap, and the +1 makes up for the truncating
		// int cast.
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * mRadius * 2
				+ Math.max(0, count - 1) * mSpacing + 1);
		int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}
}
