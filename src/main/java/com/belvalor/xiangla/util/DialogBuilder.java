/*
 * Creates a preset AlertDialog from a message and a positive-button listener. A new builder is
 * used on each call, so every call returns a fresh dialog.
 */
package com.belvalor.xiangla.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {

	private DialogBuilder() {
	}

	/**
	 * A confirmation dialog: 确定 runs onOk, 取消 only closes it. The caller shows it.
	 */
	public static AlertDialog buildDialog(Context context, String message,
			DialogInterface.OnClickListener onOk) {
		return new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", onOk).setNegativeButton("取消", null).create();
	}
}
