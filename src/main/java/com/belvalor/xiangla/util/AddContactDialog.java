/*
 * Shows a small form for entering a contact name and phone number, and passes the result back
 * through a callback. onCreate wires the two buttons, and each button only calls the
 * PriorityListener. The static showAddContactDialog supplies a listener that returns the entered
 * values as the activity's result and finishes it. The dialog is kept in a static field so that
 * this listener can dismiss it.
 */
package com.belvalor.xiangla.util;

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

public class AddContactDialog extends Dialog {

  private Context context = null;
  /**
   * Set by each showAddContactDialog call and read by its listener callbacks, so each call
   * replaces the reference that earlier callbacks will dismiss.
   */
  private static AddContactDialog dialog;
  /**
   * Receives both button actions; only the last two constructors set it.
   */
  private PriorityListener listener;
  private String loginId = "";

  public AddContactDialog(Context context) {
    super(context);
    this.context = context;

  }

  public AddContactDialog(Context context, int theme) {
    super(context, theme);
    this.context = context;
  }

  public AddContactDialog(Context context, int theme, PriorityListener listener) {
    super(context, theme);
    this.context = context;
    this.listener = listener;
  }

  public AddContactDialog(Context context, int theme,
      PriorityListener listener, String loginId) {
    super(context, theme);
    this.context = context;
    this.listener = listener;
    this.loginId = loginId;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.add_contact_dialog);
    final EditText contactName = (EditText) findViewById(R.id.et_contactname);
    final EditText contactTel = (EditText) findViewById(R.id.et_contacttel);
    Button btnOK = (Button) findViewById(R.id.btn_queding);
    Button btnCancel = (Button) findViewById(R.id.btn_cancel);
    btnOK.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        String nameStr = contactName.getText().toString().trim();
        String telStr = contactTel.getText().toString().trim();
        // Fields are trimmed first, so input made only of spaces counts as empty and stops here
        // before the phone check.
        if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(telStr)){
          ToastMaster.popToast(context, "输入项不能为空哦~");
          return;
        }
        // When the check fails, this returns without calling the listener, so the dialog stays
        // open for correction.
        if (!Utils.isMobilePhoneCorrect(context, telStr))// 判断手机号码的合法性格式
          return;
        listener.refreshPriorityUI(nameStr, telStr);

      }
    });
    // Cancel does not dismiss the dialog here; closing is left to the listener's cancelUI.
    btnCancel.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        listener.cancelUI();
      }
    });
  }

  /**
   * Builds the dialog with the customDialog style and a listener bound to the given activity, then
   * shows it at once.
   */
  public static void showAddContactDialog(final Activity activity) {
    dialog = new AddContactDialog(activity, R.style.customDialog,
        new PriorityListener() {

          @Override
          public void refreshPriorityUI(String cardName, String bindingNumber) {
            
            // The result carries an empty cardId, cardType "2", and the entered number and name,
            // with result code 0.
            Intent intent = new Intent();
            intent.putExtra("cardId", "");
            intent.putExtra("cardType", "2");
            intent.putExtra("bindingNumber", bindingNumber);
            intent.putExtra("cardName", cardName);
            activity.setResult(0, intent);
            // The activity is finished before the dialog is dismissed; both run in the same click.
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

    params.y = 0;// 设置dialog距离底部的距离
    params.dimAmount = 0f;// 设置对话框以外区域透明度
    // Touching outside the dialog closes it without calling cancelUI.
    dialog.setCanceledOnTouchOutside(true);// 设置点击提示框以外区域时提示框消失
    dialog.show();// 显示对话框

  }

  public interface PriorityListener {
    /**
     * 回调函数，在dialog的确认事件触发后回传输入的名称和号码
     */
    public void refreshPriorityUI(String cardName, String bindingNumber);

    public void cancelUI();
  }

}
