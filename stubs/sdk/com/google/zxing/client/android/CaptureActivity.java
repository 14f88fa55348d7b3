package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.ui.ErweimaSearchResultActivity;

/**
 * Stand-in for the scanner screen of the app's copy of the ZXing Android client
 * (com.google.zxing.client.android), which reads a code through the device camera. There is no
 * camera here: the screen takes the text a scan would have read from a text field and, on "确定",
 * goes on as a scan does: ErweimaSearchResultActivity with the text ("result") and the flag to
 * store it in the scan history ("flag_db" true), and closes. Left empty, the result screen has the
 * user pick a picture to decode instead, as it does for an empty result.
 */
public class CaptureActivity extends Activity {

	/** Id of the text field. */
	public static final int ID_TEXT = 1;
	/** Id of the "确定" button. */
	public static final int ID_OK = 2;

	private EditText textEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView hint = new TextView(this);
		hint.setText("扫一扫: 没有摄像头, 请输入二维码内容 (留空则从相册选取二维码图片)");
		root.addView(hint);
		textEt = new EditText(this);
		textEt.setId(ID_TEXT);
		root.addView(textEt);
		Button ok = new Button(this);
		ok.setId(ID_OK);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDecode(textEt.getText().toString());
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	private void handleDecode(String text) {
		Intent intent = new Intent(this, ErweimaSearchResultActivity.class);
		intent.putExtra("result", text);
		intent.putExtra("flag_db", true);
		startActivity(intent);
		finish();
	}
}
