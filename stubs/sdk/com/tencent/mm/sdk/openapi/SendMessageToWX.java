package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's open SDK "send a message" request (old libammsdk). Only the members the
 * app sets.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** To one chat (friend). */
		public static final int WXSceneSession = 0;
		/** To the friends' circle (Moments). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
