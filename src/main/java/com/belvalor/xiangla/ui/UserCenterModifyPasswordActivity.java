/*
 * Lets the user change the password. It collects the current password and the new one typed twice,
 * rejects any empty field with a toast, and lets Utils.isPassowrdCorrect check the two new
 * entries. Only then does it send a "changePassword" request carrying the username stored in
 * preferences. The reply handler shows a success toast and closes the screen.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ChangePasswordReqeust;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;

// 个人中心修改密码
@NavigationConfig("修改密码")
public class UserCenterModifyPasswordActivity extends NetworkActivity{
	private EditText et_curr_mima,et_new_mima,et_agin_mima;
	private Button btn_sure;
	
	// 输入的密码验证
	private String curr_mima,new_nima,new_agin_mima;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_modify_password);
		setBottomNavigationVisible(false);
		et_curr_mima = (EditText) findViewById(R.id.et_curr_mima);
		et_new_mima = (EditText) findViewById(R.id.et_new_mima);
		et_agin_mima = (EditText) findViewById(R.id.et_agin_mima);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		
		btn_sure.setOnClickListener(this);
	}
	
	
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		// Reached only when a reply for this method name arrives, so the toast and finish follow
		// the request sent from onClick.
		if("changePassword".equals(request.getMethodName())){
			ToastMaster.popToast(this, "修改密码成功！");
			finish();
		}
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v.getId() == R.id.btn_sure){
			// Values are trimmed, so leading and trailing spaces never reach the checks or the
			// request, and a field of only spaces counts as empty.
			curr_mima = et_curr_mima.getEditableText().toString().trim();
			new_nima = et_new_mima.getEditableText().toString().trim();
			new_agin_mima = et_agin_mima.getEditableText().toString().trim();
			
			if(TextUtils.isEmpty(curr_mima) || TextUtils.isEmpty(new_nima) || TextUtils.isEmpty(new_agin_mima)){
				ToastMaster.popToast(this, "输入项不能为空哦~");	
			}else{
				// When this returns false, no request is sent; any message to the user comes from
				// that helper.
				if(Utils.isPassowrdCorrect(this, new_nima,new_agin_mima)){   // 密码验证
					ChangePasswordReqeust  request = new ChangePasswordReqeust();
					request.setMethodName("changePassword");
					// The username is read from preferences with a "" default, under the same key
					// that logout removes.
					request.setUserName(Utils.getSharedPreferences(this, "username", ""));
					request.setCurrentPassword(curr_mima);
					request.setNewPassword(new_nima);
					
					asynRequest(request);
				}
			}
		}
	}
	
	
}
