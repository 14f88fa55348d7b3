/*
 * Sends the text typed in the feedback box as a "feedback" request after checking it, then shows a
 * toast and closes the screen when the response arrives.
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
import com.belvalor.xiangla.api.beans.CommentRequest;
import com.belvalor.xiangla.util.ToastMaster;

@NavigationConfig("意见反馈")
public class CommentActivity extends NetworkActivity {
	private EditText commentEt;
	private Button commentBtn;
	private String contentStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		commentEt = (EditText) findViewById(R.id.et_comment);
		commentBtn = (Button) findViewById(R.id.btn_comment);
		commentBtn.setOnClickListener(this);
		setBottomNavigationVisible(false);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_comment) {
			// The text is trimmed before the checks, so input of only spaces counts as empty. The
			// limit is on the trimmed length: 150 characters are sent, while 151 are rejected with
			// a toast.
			contentStr = commentEt.getEditableText().toString().trim();
			if(TextUtils.isEmpty(contentStr)){
				ToastMaster.popToast(this, "请输入内容！");
			}else  if(contentStr.length()>150){
				ToastMaster.popToast(this, "您输入的内容已经多余150个字！");
			}else {
				CommentRequest request = new CommentRequest();
				request.setMethodName("feedback");
				request.setContent(contentStr);
				asynRequest(request);
			}

		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		// The response content is not examined: any "feedback" response delivered here shows the
		// success toast and finishes the activity.
		if ("feedback".equals(request.getMethodName())) {
			ToastMaster.popToast(this, "评论成功！");
			finish();
		}
	}
}
