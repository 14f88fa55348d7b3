/*
 * A dialog in the transparent theme whose content is the loading_dialog layout;
 * setCancelable(true) is what lets Back close it.
 */
package com.belvalor.xiangla.widget;

import android.app.Dialog;
import android.content.Context;

import com.belvalor.xiangla.activity.R;

/**
 * A modal spinner with the text "加载中…". Back cancels it (the cancel listener then runs, e.g.
 * DialogTask cancels its request); a touch outside does too unless the caller turns that off.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.Theme_Transparent);
		setContentView(R.layout.loading_dialog);
		setCancelable(true);
	}
}
