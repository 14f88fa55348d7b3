/*
 * Shares a picture on Sina Weibo. binding() reuses the static token in Constants.accessToken_sina
 * while it is still valid; otherwise it runs the Weibo sign-in, stores the new token there and
 * goes on to the share screen. Only the picture path reaches SinaShareActivity; content and
 * functionID are stored and not passed on.
 */
package com.belvalor.xiangla.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belvalor.xiangla.ui.SinaShareActivity;
import com.belvalor.xiangla.util.Constants;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

/**
 * 新浪微博分享: signs in to Sina Weibo when there is no valid token yet (kept in
 * Constants.accessToken_sina), then opens SinaShareActivity with the picture to share.
 */
public class SinaWeibo {

	public static final String APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String REDIRECT_URL = "YOUR_SINA_REDIRECT_URL";

	private Context context;
	private String picPath;
	private String content;
	private String functionID;

	public SinaWeibo(Context context) {
		this.context = context;
	}

	public SinaWeibo(Context context, String picPath) {
		this.context = context;
		this.picPath = picPath;
	}

	public void setPath(String picPath) {
		this.picPath = picPath;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFunctionID(String functionID) {
		this.functionID = functionID;
	}

	public void binding() {
		// A valid stored token skips sign-in, so once one instance has signed in, later ones go
		// straight to sharing.
		if (Constants.accessToken_sina != null && Constants.accessToken_sina.isSessionValid()) {
			startShare();
			return;
		}
		Weibo.getInstance(APP_KEY, REDIRECT_URL).authorize(context, new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				// Built from the sign-in result's access_token and expires_in values and kept in
				// the static field, where the next binding() call finds it.
				Constants.accessToken_sina = new Oauth2AccessToken(values.getString("access_token"),
						values.getString("expires_in"));
				startShare();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// A failed sign-in only shows a toast; no share screen opens.
				Toast.makeText(context, "新浪微博授权失败~", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void startShare() {
		Intent intent = new Intent(context, SinaShareActivity.class);
		intent.putExtra("pic_path", picPath);
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
		// not an Activity; otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
