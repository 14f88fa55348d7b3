/*
 * Base class for top bars: every setter is empty and every getter returns null, so subclasses
 * override only the parts their layout has. setOnChildsClickListener relies on these getters to
 * find which children to wire.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationBar extends LinearLayout {
	@SuppressLint("NewApi")
	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationBar(Context context) {
		super(context);
	}

	public void setLeftIcon(int resId) {
	}

	public void setLeftIcon(Drawable drawable) {
	}

	public void setLeftText(int resId) {
	}

	public void setLeftText(String text) {
	}

	public void setRightIcon(int resId) {
	}

	public void setRightIcon(Drawable drawable) {
	}

	public void setRightText(int resId) {
	}

	public void setRightText(String text) {
	}

	public void setMiddleText(int resId) {
	}

	public void setMiddleText(String title) {
	}

	public TextView getLeftText() {
		return null;
	}

	public ImageView getLeftIcon() {
		return null;
	}

	public ImageView getRightIcon() {
		return null;
	}

	public TextView getRightText() {
		return null;
	}

	public TextView getMiddleText() {
		return null;
	}

	public ImageView getMiddleIcon() {
		return null;
	}

	@Deprecated
	public void setTitle(String text) {
	}

	@Deprecated
	public void setTitle(int resId) {
	}

	/**
	 * Wires the left icon, middle text, left text, right text and right icon, each only when its
	 * getter returns a view; the middle icon is not wired. On the base class every getter returns
	 * null, so nothing is wired. Each getter is called twice, so it must return the same view both
	 * times.
	 */
	public void setOnChildsClickListener(View.OnClickListener onClickListener) {
		if (getLeftIcon() != null) {
			getLeftIcon().setOnClickListener(onClickListener);
		}
		if (getMiddleText() != null) {
			getMiddleText().setOnClickListener(onClickListener);
		}
		if (getLeftText() != null) {
			getLeftText().setOnClickListener(onClickListener);
		}
		if (getRightText() != null) {
			getRightText().setOnClickListener(onClickListener);
		}
		if (getRightIcon() != null) {
			getRightIcon().setOnClickListener(onClickListener);
		}
	}
}
