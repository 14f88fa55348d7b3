/*
 * A NavigationBar that inflates a top-bar layout and maps the bar's setters and getters onto its
 * views. setTitle and setLeftText both write to the left text view; setMiddleText and
 * getMiddleText use the nav_title_tv view. getRightText and getMiddleIcon return null, so callers
 * must check for null. setOnChildsClickListener shares one listener among the title and both
 * icons; neither text view beside them gets a listener.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

public class TopNavigation extends NavigationBar {
	private LinearLayout mNavigationView;
	private TextView mTitle;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private TextView mRightText;
	private TextView mLeftTitle;

	public TopNavigation(Context context) {
		super(context);
		init(context);
	}

	public TopNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// When a root is given, inflate returns that root. So mNavigationView is this bar itself,
		// and the cast works only while the bar is a LinearLayout.
		mNavigationView = (LinearLayout) inflate(context,
				R.layout.top_navigation_bar, this);
		mTitle = (TextView) mNavigationView.findViewById(R.id.nav_title_tv);
		mLeftIcon = (ImageView) mNavigationView.findViewById(R.id.nav_left_img);
		mRightIcon = (ImageView) mNavigationView
				.findViewById(R.id.nav_right_img);
		mRightText = (TextView) mNavigationView
				.findViewById(R.id.nav_right_tv);
		// Looking this up on this directly finds the same view tree as the other lookups.
		mLeftTitle = (TextView) findViewById(R.id.nav_left_tv);
	}

	@Override
	public void setTitle(int resId) {
		// The title goes into the left text view, not mTitle; setMiddleText is what writes mTitle.
		mLeftTitle.setText(resId);
	}

	@Override
	public void setTitle(String title) {
		mLeftTitle.setText(title);
	}

	@Override
	public void setLeftIcon(int resId) {
		mLeftIcon.setImageResource(resId);
	}

	@Override
	public void setLeftIcon(Drawable drawable) {
		mLeftIcon.setImageDrawable(drawable);
	}

	@Override
	public void setRightIcon(int resId) {
		mRightIcon.setImageResource(resId);
	}

	@Override
	public void setRightIcon(Drawable drawable) {
		mRightIcon.setImageDrawable(drawable);
	}

	@Override
	public ImageView getLeftIcon() {
		return mLeftIcon;
	}

	@Override
	public ImageView getRightIcon() {
		return mRightIcon;
	}

	@Override
	public TextView getMiddleText() {
		return mTitle;
	}

	@Override
	public void setLeftText(String text) {
		mLeftTitle.setText(text);
	}

	@Override
	public void setLeftText(int resId) {
		mLeftTitle.setText(resId);
	}

	@Override
	public void setRightText(int resId) {
		mRightText.setText(resId);
	}

	@Override
	public void setRightText(String text) {
		mRightText.setText(text);
	}

	@Override
	public void setOnChildsClickListener(View.OnClickListener onClickListener) {
		// One listener serves three views and must tell them apart by the view it is passed.
		mTitle.setOnClickListener(onClickListener);
		mLeftIcon.setOnClickListener(onClickListener);
		mRightIcon.setOnClickListener(onClickListener);
	}

	@Override
	public void setMiddleText(int resId) {
		mTitle.setText(resId);
	}

	@Override
	public void setMiddleText(String title) {
		mTitle.setText(title);
	}

	@Override
	public TextView getLeftText() {
		return mLeftTitle;
	}

	@Override
	public TextView getRightText() {
		// setRightText writes to mRightText, but this getter does not hand that view out.
		return null;
	}

	@Override
	public ImageView getMiddleIcon() {
		return null;
	}
}
