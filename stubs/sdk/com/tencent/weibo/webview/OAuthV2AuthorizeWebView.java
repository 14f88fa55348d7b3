package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Stand-in for the Tencent Weibo SDK's sign-in screen (com.tencent.weibo.webview), a web page of
 * the service where the user signs in. There is no service here: the screen authorises the
 * OAuthV2 it was given in the extra "oauth" at once (a local access token, status 0) and returns
 * it to the caller with RESULT_CODE in the same extra.
 */
public class OAuthV2AuthorizeWebView extends Activity {

	public static final int RESULT_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		if (oAuth == null) {
			finish();
			return;
		}
		// Only token and status are set; the real sign-in also fills fields such as the open id
		// and expiry.
		oAuth.setAccessToken("local-" + Long.toHexString(System.currentTimeMillis()));
		oAuth.setStatus(0);
		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, data);
		finish();
	}
}
