package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's open SDK picture content (old libammsdk). Only the members the app uses.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	/** The picture, encoded (JPEG). */
	public byte[] imageData;

	public WXImageObject(byte[] imageData) {
		this.imageData = imageData;
	}
}
