package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for WeChat's open SDK factory (old libammsdk). There is no WeChat app here: the API it
 * creates reports WeChat as installed (a test may switch that off with setWXAppInstalled) and keeps
 * every request handed to sendReq in SENT, in order, where a check can read it.
 */
public class WXAPIFactory {

	/** Every request sent through any IWXAPI of this stand-in. */
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	private static volatile boolean wxAppInstalled = true;

	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	/**
	 * This stub ignores context and checkSignature, whereas WeChat's SDK uses them to reach the
	 * WeChat app and check its signature.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			public boolean sendReq(BaseReq req) {
				if (!wxAppInstalled || req == null || registeredAppId == null) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
