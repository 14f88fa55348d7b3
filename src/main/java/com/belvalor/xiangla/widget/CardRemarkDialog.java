/*
 * Shows a dialog for entering a short nickname and passes the result to a PriorityListener.
 * onCreate wires the confirm and cancel buttons. Confirm rejects empty text or text longer than
 * six characters with a toast, and otherwise passes the trimmed text on. showCardRemarkDialog
 * builds an instance whose listener writes the text into a given TextView and then dismisses the
 * dialog through the static field.
 */
package com.belvalor.xiangla.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.ToastMaster;

/**
 * 备注对话框
 * 
 */
public class CardRemarkDialog extends Dialog {

	/**
	 * Most recent dialog built by showCardRemarkDialog; its anonymous listener reads it back to
	 * dismiss, and each call replaces it.
	 */
	private static CardRemarkDialog dialog;

	/**
	 * Both buttons call this listener, so it must come from one of the constructors that take it.
	 */
	private PriorityListener listener;
	private String loginId = "";
	private Context context;

	public CardRemarkDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CardRemarkDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CardRemarkDialog(Context context, int theme,
			PriorityListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	public CardRemarkDialog(Context context, int theme,
			PriorityListener listener, String loginId) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.loginId = loginId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_remark_dialog);
		final EditText cardRemark = (EditText) findViewById(R.id.et_remark);
		Button btnOK = (Button) findViewById(R.id.btn_queding);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimming makes input of spaces alone count as empty. Length counts chars, so six
				// characters pass and seven are rejected.
				String remark = cardRemark.getText().toString().trim();

				if (remark.equals("")) {
					ToastMaster.popToast(context, "昵称不能为空哦~");
				} else if (remark.length()>6) {
					ToastMaster.popToast(context, "昵称长度不能超过6");
				}else{

				// The dialog stays open on a rejected entry; only this path reports the text.
				listener.refreshPriorityUI(remark);
				}
			}
		});
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.cancelUI();
			}
		});

	}

	public static void showCardRemarkDialog(Context context, final TextView tv) {
		dialog = new CardRemarkDialog(context, R.style.customDialog,
				new PriorityListener() {
					@Override
					public void refreshPriorityUI(String priority) {
						tv.setText(priority);
						dialog.dismiss();
					}

					@Override
					public void cancelUI() {
						dialog.dismiss();

					}
				});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Leaves the vertical offset at 0 and turns off background dimming before the dialog is
		// shown.
		p.y = 0;
		p.dimAmount = 0.0f;
		// Closing the dialog by touching outside it does not call cancelUI.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public interface PriorityListener {
		public void refreshPriorityUI(String priority);

		public void cancelUI();
	}
}
