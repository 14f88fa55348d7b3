package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the old Sina Weibo SDK's sign-in (com.weibo.sdk.android), which shows the
 * service's sign-in web page. There is no service here: authorize answers at once with a local
 * access token valid for a day. Only the members the app calls.
 */
public class Weibo {

	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/**
	 * context goes unused, since no dialog is shown; the real SDK opens its sign-in dialog in it.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		if (appKey == null || redirectUrl == null) {
			listener.onWeiboException(new WeiboException("app key and redirect url needed"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", "local-" + Long.toHexString(System.currentTimeMillis()));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
