/*
 * Shows a share screen that previews an optional image from the "pic_path" intent extra and posts
 * the trimmed text through StatusesAPI, using the stored Sina access token. onCreate builds the
 * preview; onClick checks the text and network, then starts an image upload or a text-only update.
 * The request's outcome comes back through onComplete, onIOException or onError, each of which
 * posts a toast to the UI thread. The activity calls finish() right after starting the request
 * instead of waiting for one of these callbacks.
 */
package com.belvalor.xiangla.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.NetUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;

public class SinaShareActivity extends Activity implements View.OnClickListener,
		RequestListener {

	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String EXTRA_TOKEN_SECRET = "com.weibo.android.token.secret";

	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";

	private Button mSend;
	private EditText mEdit;

	private TextView mTextNum;
	/**
	 * onClick compares the trimmed text's char count against this limit, so 140 characters are
	 * accepted and 141 are rejected with a toast before any request is made.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	private StatusesAPI api;

	private String pic_path = "";
	/**
	 * Holds the same value as pic_path and is the copy that the preview and onClick read. It
	 * starts as an empty string, and TextUtils.isEmpty treats empty and null alike, so a missing
	 * extra means no image.
	 */
	private String mPicPath = "";
	private String mContent = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_mblog_view);

		// 要分享的图片路径
		pic_path = (String) this.getIntent().getSerializableExtra("pic_path");
		mPicPath = pic_path;

		Button close = (Button) findViewById(R.id.btnClose);
		close.setOnClickListener(this);

		// 发送按钮
		mSend = (Button) findViewById(R.id.btnSend);
		mSend.setOnClickListener(this);

		// 编辑框
		mEdit = (EditText) findViewById(R.id.etEdit);

		// 图片
		ImageView image = (ImageView) findViewById(R.id.ivImage);

		// 检查路径是否为空，更新图片显示

		if (TextUtils.isEmpty(mPicPath)) {
			image.setVisibility(View.GONE);

		} else {
			image.setVisibility(View.VISIBLE);

			File file = new File(mPicPath);
			if (file.exists()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Decodes at half width and half height, so a 2000x1500 photo is previewed as
				// 1000x750 and uses a quarter of the pixel memory. The upload still sends the file
				// at mPicPath, not this bitmap.
				option.inSampleSize = 2;
				Bitmap pic = BitmapFactory.decodeFile(mPicPath, option);

				image.setImageBitmap(pic);

			} else {

				// A path was given but no file exists there, so the preview is hidden. onClick
				// still treats the path as an image and calls upload.
				image.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnClose) {

			finish();
		} else if (v.getId() == R.id.btnSend) {

			// A new API object is built on each send, using whatever token Constants holds at the
			// moment of the click.
			api = new StatusesAPI(Constants.accessToken_sina);
			// 获取微博内容
			mContent = mEdit.getText().toString().trim();
			// The emptiness check runs after trim, so text made only of spaces counts as empty.
			if (TextUtils.isEmpty(mContent)) {
				// 内容为空
				Toast.makeText(SinaShareActivity.this, "请输入内容!",
						Toast.LENGTH_LONG).show();
			} else if (mContent.length() > WEIBO_MAX_LENGTH) {
				// 超出最大字数
				Toast.makeText(SinaShareActivity.this, "最多输入140个字!",
						Toast.LENGTH_LONG).show();
			} else {
				boolean is_havenet = NetUtil.isNetworkConnected(this);
				if (is_havenet) {
					// 判断是否有图片
					if (!TextUtils.isEmpty(mPicPath)) {
						// 上传微博（照片）
						api.upload(mContent, mPicPath, "0.0", "0.0", this);
					} else {
						// 上传微博（纯文字）
						api.update(mContent, "0.0", "0.0", this);
					}
					// 开始上传
					Toast.makeText(SinaShareActivity.this, "正在上传您的分享信息~",
							Toast.LENGTH_LONG).show();

					// Closes the screen as soon as the request has started, without waiting for a
					// result.
					finish();

				} else {
					Toast.makeText(SinaShareActivity.this, R.string.no_net,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onComplete(String response) {

		// Posts the toast to the UI thread, so it works whichever thread delivers the callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(SinaShareActivity.this, "分享成功~",
						Toast.LENGTH_LONG).show();
			}
		});

		finish();
	}

	@Override
	public void onIOException(IOException e) {
		// Network failures and API errors show the same retry message and leave the activity open.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(SinaShareActivity.this, "分享失败,请稍后重试~",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onError(WeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(SinaShareActivity.this, "分享失败,请稍后重试~",
						Toast.LENGTH_LONG).show();
			}
		});
	}

}
