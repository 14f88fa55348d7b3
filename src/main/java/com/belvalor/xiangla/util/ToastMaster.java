/*
 * Keeps one app-wide reference to the last toast, so showing a new one cancels the old first. Both
 * popToast overloads build a short toast and pass it to the synchronized show, which swaps the
 * reference.
 */
package com.belvalor.xiangla.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts; a new toast replaces the one still on screen, so fast taps do not queue up
 * a row of messages.
 */
public class ToastMaster {

	private static Toast sToast;

	private ToastMaster() {
	}

	public static void popToast(Context context, String message) {
		show(Toast.makeText(context, message, Toast.LENGTH_SHORT));
	}

	public static void popToast(Context context, int resId) {
		show(Toast.makeText(context, resId, Toast.LENGTH_SHORT));
	}

	/**
	 * Synchronized so two callers cannot both cancel the same old toast and then each keep a
	 * different new one, which would leave one toast uncancellable.
	 */
	private static synchronized void show(Toast toast) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = toast;
		toast.show();
	}
}
