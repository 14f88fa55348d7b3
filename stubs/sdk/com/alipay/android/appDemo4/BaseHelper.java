package com.alipay.android.appDemo4;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the UI helpers of Alipay's "secure pay" demo code (com.alipay.android.appDemo4):
 * a progress dialog, a message dialog and a log line. Only the members the app calls.
 */
public class BaseHelper {

	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static void showDialog(Context context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
