/*
 * Collects activities as they open and later finishes them all at once, last pushed first. Both
 * methods lock the instance, so a push cannot interleave with the draining loop.
 */
package com.belvalor.xiangla.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Screens of one flow (login, register, editing a reminder...) that are closed together once the
 * flow is done.
 */
public class ActivitiesStack {

	private Stack<Activity> activities = new Stack<Activity>();

	public synchronized void push(Activity activity) {
		activities.push(activity);
	}

	/** Finishes every pushed screen that is still open and empties the stack. */
	public synchronized void finish() {
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
