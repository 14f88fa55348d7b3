package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the old Sina Weibo SDK's sign-in callback (com.weibo.sdk.android). Only the members
 * the app uses.
 */
public interface WeiboAuthListener {

	/** values: "access_token", "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
