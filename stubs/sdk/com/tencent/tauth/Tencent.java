package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the QQ open SDK (com.tencent.tauth), which hands a share to the QQ app on the
 * device. There is no QQ app here: shareToQQ keeps the share's parameters in SHARES, in order,
 * where a check can read them, and answers onComplete with {"ret":0}; a share without a target
 * URL or local picture answers onError. Only the members the app calls.
 */
public class Tencent {

	/** The parameters of every share handed to shareToQQ. */
	public static final List<Bundle> SHARES = Collections.synchronizedList(new ArrayList<Bundle>());

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * This stub ignores the activity and calls the listener at once, whereas the QQ SDK opens QQ
	 * from that activity and answers afterwards.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (params == null || (params.getString("targetUrl") == null
				&& params.getString("imageLocalUrl") == null)) {
			if (listener != null) {
				listener.onError(new UiError(-6, "params error"));
			}
			return;
		}
		Bundle share = new Bundle(params);
		share.putString("appId", appId);
		SHARES.add(share);
		if (listener != null) {
			JSONObject response = new JSONObject();
			try {
				response.put("ret", 0);
			} catch (JSONException e) {
			}
			listener.onComplete(response);
		}
	}
}
