package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's open SDK web-page content (old libammsdk). Only the members the app uses.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
}
