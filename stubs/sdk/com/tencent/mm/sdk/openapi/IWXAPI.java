package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's open SDK (old libammsdk package com.tencent.mm.sdk.openapi), which talks
 * to the WeChat app on the device. Only the members the app calls. See WXAPIFactory for what this
 * stand-in does with a request.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
