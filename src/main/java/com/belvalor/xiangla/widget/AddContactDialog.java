/*
 * Dialog asking for a contact name and a phone number. OK hands both trimmed values to a
 * PriorityListener only when neither is empty and Utils.isMobilePhoneCorrect accepts the number;
 * an empty field shows a toast instead. showAddContactDialog builds one whose listener returns the
 * pair to the calling activity as result extras and finishes it, while its cancel callback only
 * dismisses. The dialog never dismisses itself, so each listener callback must do it. The static
 * dialog field is the state shared between showAddContactDialog and that listener.
 */
package com.belvalor.xiangla.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;

/**添加联系人对话框**/
public class AddContactDialog extends Dialog{
	
	public AddContactDialog(Context context) {
		super(context);
		this.context = context;
		
	}
	public AddContactDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public AddContactDialog(Context context, int theme,PriorityListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}
	
	public AddContactDialog(Context context, int theme,PriorityListener listener,String loginId) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.loginId = loginId;
	}
	/**
	 * Callbacks for the two buttons; refreshPriorityUI receives the name and number already
	 * trimmed and checked.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(String name,String tel);
		public void cancelUI();
	}
	
	private Context context;
	
	private PriorityListener listener;
	private String loginId ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_contact_dialog);
		final EditText contactName= (EditText)findViewById(R.id.et_contactname);
		final EditText contactTel = (EditText)findViewById(R.id.et_contacttel);
		Button btnOK = (Button)findViewById(R.id.btn_queding);
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			
				String nameStr = contactName.getText().toString().trim();
				String telStr = contactTel.getText().toString().trim();
				// Input of only spaces trims to empty, so it counts as missing and gets the toast.
				if(!TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(telStr))
				{
					//判断手机格式是否正确  
			        if (Utils.isMobilePhoneCorrect(context, telStr)) {
					
					
					// Reached only when the number passes the check; a rejected number makes no
					// call here and the dialog stays open.
					listener.refreshPriorityUI(nameStr,telStr);
			        }
				}
				else
				{
					ToastMaster.popToast(context, "输入项不能为空哦~");
				}
			}
		});

		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				

				listener.cancelUI();
			}
		});
	}
	
	
	/**
	 * Overwritten by each showAddContactDialog call and read by the listener only when a button is
	 * pressed, so the callbacks dismiss whichever dialog was shown last.
	 */
	private static AddContactDialog dialog;
	public static void showAddContactDialog(final Activity activity)
	 {
	  dialog = new AddContactDialog(activity, R.style.customDialog, new AddContactDialog.PriorityListener() {
	   
	   @Override
	   public void refreshPriorityUI(String name,String tel) {

		    // The caller gets result code 0 and four extras: an empty cardId, cardType "2", the
		    // number as bindingNumber and the name as cardName.
		    Intent data = new Intent();
		    data.putExtra("cardId", "");
		    data.putExtra("cardType", "2");
		    data.putExtra("bindingNumber", tel);
		    data.putExtra("cardName", name);
			activity.setResult(0,data);
			activity.finish();
	    dialog.dismiss();
	   }

	   @Override
	   public void cancelUI() {
	    dialog.dismiss();
	   }
	  });
	  Window win = dialog.getWindow();
	  WindowManager.LayoutParams params = win.getAttributes();
	  params.y=0;
	  params.dimAmount=0.0f;   //设置对话框四周背景为透明

	  
	  dialog.setCanceledOnTouchOutside(true);
	  dialog.show();
	 }
}
