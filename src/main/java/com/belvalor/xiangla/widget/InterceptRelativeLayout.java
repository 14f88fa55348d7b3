/*
 * A RelativeLayout that lets an outside listener decide touch interception and that reports size
 * changes as a keyboard-shown flag. When an intercept listener is set, its answer fully replaces
 * the default. Each size change is posted to a Handler, and the flag is true only when the height
 * shrank by more than SOFTKEYPAD_MIN_HEIGHT.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {

	/**
	 * Created with the constructing thread's Looper, so that thread needs one and the size
	 * callback runs on it.
	 */
	private Handler mHandler = new Handler();
	private OnInterceptTouchListener onInterceptTouchListener;
	
	private LayoutSizeChangeListener layoutSizeChangeListener;

	public InterceptRelativeLayout(Context context) {
		super(context);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onInterceptTouchListener != null? onInterceptTouchListener.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
	}

	public OnInterceptTouchListener getOnInterceptTouchListener() {
		return onInterceptTouchListener;
	}

	public void setOnInterceptTouchListener(
			OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		System.err.println("on size chagned");

		// Posting delays the callback until after the current layout pass instead of running it
		// during onSizeChanged.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (layoutSizeChangeListener != null) {
					// Example: oldh 1200 and h 700 give 500, above 50, so true. A first layout has
					// oldh 0, so the difference is negative and gives false.
					if (oldh - h > SOFTKEYPAD_MIN_HEIGHT) { // 键盘弹出

						layoutSizeChangeListener.onSizeChanged(true);

					} else {
						layoutSizeChangeListener.onSizeChanged(false);
					}
				}
			}
		});
	}
	
	public interface OnInterceptTouchListener{
		boolean onInterceptTouchEvent(MotionEvent ev);
	}
	
	private static final int SOFTKEYPAD_MIN_HEIGHT = 50;

	public final LayoutSizeChangeListener getLayoutSizeChangeListener() {
		return layoutSizeChangeListener;
	}

	public final void setLayoutSizeChangeListener(LayoutSizeChangeListener layoutSizeChangeListener) {
		this.layoutSizeChangeListener = layoutSizeChangeListener;
	}
	
	public interface LayoutSizeChangeListener{
		void onSizeChanged(boolean keyboardShown);
	}

}
