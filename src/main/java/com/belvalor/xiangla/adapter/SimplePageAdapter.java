/*
 * Pages a ViewPager through a fixed list of prebuilt views, and uses each view itself as its page
 * key.
 */
package com.belvalor.xiangla.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一个简单的ViewPager适配器
 */
public class SimplePageAdapter extends PagerAdapter {

	/** 界面列表 */
	private List<View> mCurrentViews;

	public int getCount() {
		// A null list counts as zero pages.
		return mCurrentViews != null ? mCurrentViews.size() : 0;
	}

	public SimplePageAdapter(List<View> views) {
		mCurrentViews = views;
	}

	public Object instantiateItem(View collection, int position) {

		ViewPager viewPager = ((ViewPager) collection);
		// A view can have only one parent, so a page still attached elsewhere, e.g. when the same
		// adapter is set on another ViewPager, is detached first; otherwise addView throws.
		if (mCurrentViews.get(position).getParent() != null) {
			((ViewGroup) mCurrentViews.get(position).getParent())
					.removeView(mCurrentViews.get(position));
		}
		viewPager.addView(mCurrentViews.get(position));
		return mCurrentViews.get(position);
	}

	/**
	 * instantiateItem returns the view itself, so identity comparison matches pages.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mCurrentViews.get(position));
	}
}
