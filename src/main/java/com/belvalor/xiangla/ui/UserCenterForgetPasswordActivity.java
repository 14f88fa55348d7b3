/*
 * Resets a password by phone number in two steps: request a verification code, then submit the
 * code with a new password. Both steps go through asynRequest, and doStuffWithResult tells the
 * replies apart by method name. After the code is sent, a background thread counts down and posts
 * each value to mainHandler. mainHandler updates the countdown text on the main thread and
 * re-enables the code button when the count reaches zero.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ValidationRequest;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;

/**
 * 忘记密码
 */
@NavigationConfig(value = "忘记密码")
public class UserCenterForgetPasswordActivity extends NetworkActivity {
	private EditText telNumEt;
	private EditText verificationCodeEt;
	private EditText passwordEt;
	private EditText confirmPasswordEt;
	private TextView timerTv;
	private Button quedingBtn;
	private Button getVerificationCodeBtn;

	/**
	 * Runs on the thread that created the activity, so the countdown thread can change views only
	 * through this handler.
	 */
	@SuppressLint("HandlerLeak") private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				int timer = (Integer) msg.obj;
				timerTv.setText("您可以在" + timer + "秒后重新请求");
				// At zero the timer text is hidden and the code button can be pressed again.
				if (timer == 0) {
					timerTv.setVisibility(View.GONE);
					getVerificationCodeBtn.setClickable(true);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_forget_password);

		telNumEt = (EditText) findViewById(R.id.et_tel_num);
		verificationCodeEt = (EditText) findViewById(R.id.et_yanzhengma);
		passwordEt = (EditText) findViewById(R.id.et_mima);
		confirmPasswordEt = (EditText) findViewById(R.id.et_agin_mima);
		timerTv = (TextView) findViewById(R.id.timerTv);

		getVerificationCodeBtn = (Button) findViewById(R.id.btn_yanzhengma);
		quedingBtn = (Button) findViewById(R.id.btn_queding);

		quedingBtn.setOnClickListener(this);
		getVerificationCodeBtn.setOnClickListener(this);
		setBottomNavigationVisible(false);
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		if ("getVerificationCode".equals(request.getMethodName())) {
			ToastMaster.popToast(this, "验证码已经发送到您的手机，请注意查收！");
			timerTv.setVisibility(TextView.VISIBLE);
			// The button is disabled only after the server confirms the code was sent, so a failed
			// request leaves it usable.
			getVerificationCodeBtn.setClickable(false);
			new Thread() {
				@Override
				public void run() {
					// Counts 120 down to 0 inclusive, which is 121 messages. Each is sent after a
					// one-second sleep, so the first text reads 120 after about 1 s and the button
					// comes back after about 121 s.
					for (int i = 120; i >= 0; i--) {
						try {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = i;
							Thread.sleep(1000);
							// An interrupted sleep is only logged, and the loop goes on to send
							// the same value at once.
							mainHandler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		} else if ("forgotPassword".equals(request.getMethodName())) {
			ToastMaster.popToast(this, "修改密码成功！");
			// The screen closes only on a successful forgotPassword reply.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_yanzhengma) {
			String tel = telNumEt.getEditableText().toString().trim();
			// The number is trimmed and checked before a code is requested.
			if (Utils.isMobilePhoneCorrect(this, tel)) {
				ValidationRequest request = new ValidationRequest();
				request.setMethodName("getVerificationCode");
				request.setUserName(tel);
				request.setType(1);
				asynRequest(request);

			}

		} else if (v.getId() == R.id.btn_queding) {
			String tel_num = telNumEt.getEditableText().toString().trim();
			String yanzhengma = verificationCodeEt.getEditableText().toString().trim();
			String mima = passwordEt.getEditableText().toString().trim();
			String mima_agin = confirmPasswordEt.getEditableText().toString().trim();
			// The && chain stops at the first failed check, in order: phone, code, then password
			// with its confirmation.
			if (Utils.isMobilePhoneCorrect(this, tel_num) && Utils.isValidationCodeCorrect(this, yanzhengma)
					&& Utils.isPassowrdCorrect(this, mima, mima_agin)) {
				ValidationRequest request = new ValidationRequest();
				request.setMethodName("forgotPassword");
				request.setUserName(tel_num);
				request.setVerificationCode(yanzhengma);
				request.setSetPassword(mima);
				asynRequest(request);
			}
		}
	}
}
