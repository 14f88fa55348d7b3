/*
 * ViewPager that passes its scroll changes to an attached CirclePagerIndicator and reports its
 * page count from the adapter.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndicatableViewPager extends ViewPager implements IndicatableView{
	private CirclePagerIndicator mIndicator;
	
	public IndicatableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public IndicatableViewPager(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mIndicator != null)
			mIndicator.onScrolled(l, t, oldl, oldt);
	}

	public CirclePagerIndicator getIndicator() {
		return mIndicator;
	}

	@Override
	public void setIndicator(CirclePagerIndicator indicator) {
		// Starts the indicator at page 0.
		setIndicator(indicator, 0);
	}

	public void setIndicator(CirclePagerIndicator indicator, int index) {
		mIndicator = indicator;
		// Needs a non-null indicator; the indicator is given this pager and the start page.
		mIndicator.setViewPager(this, index);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any exception from the base interception is swallowed, and returning false leaves the
		// touch to the children.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		return false;
	}
	
	@Override
	public int getViewsCount() {
		// Needs an adapter to be set first.
		return getAdapter().getCount();
	}


}
