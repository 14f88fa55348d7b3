/*
 * A one-method contract for code that handles a MotionEvent passed to it.
 */
package com.belvalor.xiangla.widget;

import android.view.MotionEvent;

public interface TouchProcessor {

	/**
	 * 处理事件
	 * 
	 * @param event
	 */
	public void processTouch(MotionEvent event);

}
