package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's open SDK message (old libammsdk). Only the members the app sets.
 */
public class WXMediaMessage {

	/** What a message carries: a picture, a web page... */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	/** Thumbnail picture, encoded (JPEG). */
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
