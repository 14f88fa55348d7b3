package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A vertical layout holding an ActionBar above a content frame. Both are taken from the layout's
 * children (the first ActionBar and the first FrameLayout); whichever is missing is created.
 */
public class ActionBarHost extends InterceptLinearLayout {

	private ActionBar mActionBar;
	private FrameLayout mContentView;

	public ActionBarHost(Context context) {
		super(context);
		setOrientation(VERTICAL);
		ensureChildren();
	}

	public ActionBarHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureChildren();
	}

	private void ensureChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (mActionBar == null && child instanceof ActionBar) {
				mActionBar = (ActionBar) child;
			} else if (mContentView == null && child instanceof FrameLayout) {
				mContentView = (FrameLayout) child;
			}
		}
		if (mActionBar == null) {
			mActionBar = new ActionBar(getContext());
			addView(mActionBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		if (mContentView == null) {
			mContentView = new FrameLayout(getContext());
			addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	public ActionBar getActionBar() {
		return mActionBar;
	}

	public FrameLayout getContentView() {
		return mContentView;
	}
}
