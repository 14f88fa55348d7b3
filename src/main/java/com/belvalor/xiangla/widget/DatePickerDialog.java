/*
 * Shows a date picker in a dialog and, on confirm, reports the chosen date as year-month-day text
 * to a PriorityListener. showDateDialog builds an instance whose listener writes that text into a
 * TextView and dismisses the dialog through the static datedialog field. Cancel only dismisses the
 * dialog.
 */
package com.belvalor.xiangla.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

public class DatePickerDialog extends Dialog {

	/**
	 * Most recent dialog built by showDateDialog, read back by its listener to dismiss it; each
	 * call replaces it.
	 */
	private static DatePickerDialog datedialog;

	/**
	 * Both buttons call this listener, so it must come from one of the constructors that take it.
	 */
	private PriorityListener listener;
	private String loginId = "";
	private Context context;

	public DatePickerDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DatePickerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public DatePickerDialog(Context context, int theme,
			PriorityListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	public DatePickerDialog(Context context, int theme,
			PriorityListener listener, String loginId) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.loginId = loginId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datepicker_dialog);
		Button btnOK = (Button) findViewById(R.id.btn_queding);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		final DatePicker datepicker = (DatePicker) findViewById(R.id.datepicker);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// DatePicker months count from 0, hence the +1. Parts are not zero-padded, so
					// month index 2 and day 5 give "-3-5" after the year.
					String date = datepicker.getYear() + "-"
							+ (datepicker.getMonth() + 1) + "-"
							+ datepicker.getDayOfMonth();
					// The dialog is not dismissed here; the listener decides that.
					listener.refreshPriorityUI(date);
			}
		});
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.cancelUI();
			}
		});
	}

	public static void showDateDialog(Context context, final TextView tv) {
		datedialog = new DatePickerDialog(context, R.style.customDialog,
				new PriorityListener() {
					@Override
					public void refreshPriorityUI(String priority) {
						tv.setText(priority);
						datedialog.dismiss();
					}

					@Override
					public void cancelUI() {
						datedialog.dismiss();

					}
				});

		Window dialogWindow = datedialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Leaves the vertical offset at 0 and turns off dimming before showing; touching outside
		// closes the dialog without calling cancelUI.
		p.y = 0;
		p.dimAmount = 0.0f;
		datedialog.setCanceledOnTouchOutside(true);
		datedialog.show();
	}

	/**
	 * A separate type from CardRemarkDialog's interface of the same name, so listeners cannot be
	 * shared between the two dialogs.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(String priority);

		public void cancelUI();
	}
}
