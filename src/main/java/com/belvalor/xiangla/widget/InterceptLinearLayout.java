/*
 * Lets an outside listener decide, for every touch passing down through this layout, whether the
 * layout takes the gesture from its children.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose touch interception can be decided from outside, like
 * InterceptRelativeLayout. It is the root of every BaseActivity window (base_layout).
 */
public class InterceptLinearLayout extends LinearLayout {

	/**
	 * Null leaves LinearLayout's own rule in force.
	 */
	private OnInterceptTouchListener onInterceptTouchListener;

	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When a listener is set, it alone decides whether touches are intercepted.
		return onInterceptTouchListener != null ? onInterceptTouchListener
				.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
	}

	public void setOnInterceptTouchListener(
			OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}

	/**
	 * Returning true takes the gesture: the touched child gets ACTION_CANCEL, and later events go
	 * to this layout's own onTouchEvent.
	 */
	public interface OnInterceptTouchListener {
		boolean onInterceptTouchEvent(MotionEvent ev);
	}
}
