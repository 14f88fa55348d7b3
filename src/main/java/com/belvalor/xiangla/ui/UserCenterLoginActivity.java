/*
 * Logs the user in with a username and password, and links to the register and forgot-password
 * screens. A successful login reply gives a login type and session id. These, with the submitted
 * username, are stored in shared preferences. The main screen is then opened and the shared
 * activities stack is finished.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.LoginReqeust;
import com.belvalor.xiangla.api.beans.LoginResult;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;

@NavigationConfig(value = "登录")
public class UserCenterLoginActivity extends NetworkActivity {

	private Button registerBtn;
	private Button loginBtn;
	private TextView forgetPasswordTv;
	private EditText userNameEt;
	private EditText passwordEt;
	/**
	 * Set at login click time so the result callback stores the name that was actually submitted,
	 * not what is in the field later.
	 */
	private String userNameStr;
	private String passwordStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_login);
		// Pushed so the getActivitiesStack().finish() call after a successful login applies to
		// this stack.
		getActivitiesStack().push(this);
		
		userNameEt = (EditText) findViewById(R.id.et_user);
		passwordEt = (EditText) findViewById(R.id.et_password);
		registerBtn = (Button) findViewById(R.id.btn_zhuce);
		loginBtn = (Button) findViewById(R.id.btn_denglu);
		forgetPasswordTv = (TextView) findViewById(R.id.tv_forget_password);
		registerBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		forgetPasswordTv.setOnClickListener(this);
		setBottomNavigationVisible(false);
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		if ("login".equals(request.getMethodName())) {
			ToastMaster.popToast(this, "登录成功！");
			ResultResponse<LoginResult> response = (ResultResponse<LoginResult>) result;
			// The result is assumed to hold a LoginResult whenever a login reply reaches this
			// method.
			String loginType = response.getResult().getLoginType();
			String sessionId = response.getResult().getSessionId();
			Utils.sharedPreferences(this, "username", userNameStr);
			Utils.sharedPreferences(this, "loginType", loginType);
			Utils.sharedPreferences(this, "sessionId", sessionId);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Called after MainActivity is started, so the new screen is not on the stack being
			// finished.
			getActivitiesStack().finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_zhuce) {
			Intent intent = new Intent(this, UserCenterRegisterActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_denglu) {
			userNameStr = userNameEt.getEditableText().toString().trim();
			passwordStr = passwordEt.getEditableText().toString().trim();
			// Only emptiness is checked here, after trimming. Other rules are left to the server.
			if (!TextUtils.isEmpty(userNameStr) && !TextUtils.isEmpty(passwordStr)) {
				LoginReqeust request = new LoginReqeust();
				request.setMethodName("login");
				request.setUserName(userNameStr);
				request.setPassword(passwordStr);
				asynRequest(request);

			} else {
				ToastMaster.popToast(this, "用户名或密码不能为空");
			}
		} else if (v.getId() == R.id.tv_forget_password) {
			Intent intent = new Intent(this, UserCenterForgetPasswordActivity.class);
			startActivity(intent);
		}
	}
}
