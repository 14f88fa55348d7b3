/*
 * Dialog for picking a quantity between 1 and a maximum, with plus and minus buttons around an
 * editable field. Every control starts disabled. setMaxQuantity enables them for a positive
 * maximum and wires the buttons and a watcher that caps typed values. Callers attach their own
 * listener to getConfirmBtn and read the result with getInputQuantity.
 */
package com.belvalor.xiangla.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

public class InputQuantityDialog extends Dialog implements View.OnClickListener {

	private TextView titleTv;
	private EditText quantityEt;
	private ImageView addIv;
	private ImageView deleteIv;
	private Button confirmBtn;
	private int maxQuantitiy;

	public InputQuantityDialog(Context context) {
		super(context, R.style.Theme_Transparent);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// No dimming behind the dialog.
		params.dimAmount = 0f;
		getWindow().setAttributes(params);
		setContentView(R.layout.input_quantity_dialog);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		quantityEt = (EditText) findViewById(R.id.quantity_et);
		addIv = (ImageView) findViewById(R.id.add_iv);
		deleteIv = (ImageView) findViewById(R.id.delete_iv);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		
		addIv.setEnabled(false);
		deleteIv.setEnabled(false);
		quantityEt.setEnabled(false);
		confirmBtn.setEnabled(false);
		
	}
	
	public void setMaxQuantity(int maxQuantity){
		this.maxQuantitiy = maxQuantity;
		
		// A maximum of 0 or less keeps everything disabled and adds no listeners.
		boolean enabled = maxQuantity>0;
		addIv.setEnabled(enabled);
		deleteIv.setEnabled(enabled);
		quantityEt.setEnabled(enabled);
		confirmBtn.setEnabled(enabled);
		if(enabled){
			addIv.setOnClickListener(this);
			deleteIv.setOnClickListener(this);
			
			// The watcher reads the maxQuantitiy field, so a later call changes the cap it
			// enforces.
			quantityEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					int quantity = 0;
					try {
						quantity = Integer.parseInt(quantityEt.getText().toString());
					} catch (Exception e) {}
					// Empty or non-numeric text counts as 0 and is left alone. With a maximum of
					// 5, typing 12 becomes 5 with the cursor at the end; that change runs this
					// method again, but 5 is not above the cap, so it stops.
					if(quantity > maxQuantitiy){
						quantityEt.setText(String.valueOf(maxQuantitiy));
						Selection.setSelection(quantityEt.getText(), quantityEt.getText().length());
					}
				}
			});
			
		}
	}

	@Override
	public void onClick(View v) {
		int minQuantity = 1;
		if (v.getId() == R.id.add_iv) {
			int quantity = 0;
			try {
				quantity = Integer.parseInt(quantityEt.getText().toString());
			} catch (Exception e) {
			}
			// Adds one, capped at the maximum: with a maximum of 5, 4 becomes 5, 5 stays 5, and
			// empty text becomes 1.
			quantityEt.setText(String.valueOf(quantity + 1<maxQuantitiy?quantity + 1:maxQuantitiy));
			Selection.setSelection(quantityEt.getText(), quantityEt.getText().length());
		} else if (v.getId() == R.id.delete_iv) {
			int quantity = 0;
			try {
				quantity = Integer.parseInt(quantityEt.getText().toString());
			} catch (Exception e) {
			}
			// Subtracts one but never goes below 1: 3 becomes 2, while 2, 1 and empty text all
			// become 1.
			quantityEt.setText(String.valueOf(quantity - 1>1?quantity - 1:minQuantity));
			Selection.setSelection(quantityEt.getText(), quantityEt.getText().length());
		}

	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public int getInputQuantity() {
		// Returns 0 for empty or non-numeric text, which is below the buttons' minimum of 1.
		int result = 0;
		try {
			result = Integer.parseInt(quantityEt.getText().toString());
		} catch (Exception e) {
		}
		return result;
	}

	public Button getConfirmBtn() {
		return confirmBtn;
	}

	public void setConfirmBtn(Button confirmBtn) {
		this.confirmBtn = confirmBtn;
	}

}
