/*
 * A FrameLayout that adds no behaviour of its own; its three constructors pass their arguments to
 * FrameLayout's matching ones.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateLayout extends FrameLayout {

	public TemplateLayout(Context context) {
		super(context);
	}

	public TemplateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TemplateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
