/*
 * Lets a screen reach the action bar and the content frame inside its inflated layout; both are
 * looked up once, when inflation finishes.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvalor.xiangla.activity.R;

/**
 * A vertical layout holding an ActionBar above a content frame, inflated from gd_content_normal,
 * which holds both: the ActionBar @id/gd_action_bar and the FrameLayout @id/gd_action_bar_content.
 */
public class ActionBarHost extends InterceptLinearLayout {

	private ActionBar mActionBar;
	private FrameLayout mContentView;

	public ActionBarHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Until onFinishInflate has run, both getters return null. The casts throw
		// ClassCastException if these ids name views of another type.
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mContentView = (FrameLayout) findViewById(R.id.gd_action_bar_content);
	}

	public ActionBar getActionBar() {
		return mActionBar;
	}

	public FrameLayout getContentView() {
		return mContentView;
	}
}
