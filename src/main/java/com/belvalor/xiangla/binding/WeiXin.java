/*
 * Sends a picture or a web page to WeChat, either to one chat or to the friends' circle. The
 * public methods pick the scene; sendImage and sendWebpage build the media message and its JPEG
 * thumbnail; send wraps it in a request whose transaction name joins the kind, the optional
 * functionID and the current time.
 */
package com.belvalor.xiangla.binding;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享: sends a picture or a web page (with thumbnail, title and text) to a WeChat friend or to
 * the friends' circle through the WeChat open API.
 */
public class WeiXin {

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Thumbnail width in pixels; the height follows the picture's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	private IWXAPI api;
	private String functionID;

	public WeiXin(Context context) {
		// The API object is registered under APP_ID as soon as it is built, before any send.
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public void setFunctionID(String functionID) {
		this.functionID = functionID;
	}

	/** 图片分享给好友 */
	public boolean shareToFriend(Bitmap bitmap) {
		return sendImage(bitmap, SendMessageToWX.Req.WXSceneSession);
	}

	/** 图片分享到朋友圈 */
	public boolean shareToFriendCircle(Bitmap bitmap) {
		return sendImage(bitmap, SendMessageToWX.Req.WXSceneTimeline);
	}

	/** 网页分享给好友 */
	public boolean shareToFriend(String url, Bitmap thumb, String title, String content) {
		return sendWebpage(url, thumb, title, content, SendMessageToWX.Req.WXSceneSession);
	}

	/** 网页分享到朋友圈 */
	public boolean shareToFriendCircle(String url, Bitmap thumb, String title, String content) {
		return sendWebpage(url, thumb, title, content, SendMessageToWX.Req.WXSceneTimeline);
	}

	private boolean sendImage(Bitmap bitmap, int scene) {
		// The full picture goes as a JPEG at quality 100, and a separate smaller thumbnail is
		// added.
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(toJpeg(bitmap, 100)));
		msg.thumbData = toThumb(bitmap);
		return send("img", msg, scene);
	}

	private boolean sendWebpage(String url, Bitmap thumb, String title, String content, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = content;
		// A web page may go without a thumbnail; a picture always has one.
		if (thumb != null) {
			msg.thumbData = toThumb(thumb);
		}
		return send("webpage", msg, scene);
	}

	private boolean send(String type, WXMediaMessage msg, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Example: functionID "7" gives "img_7_" followed by the current milliseconds; with no
		// functionID it is "img_" and the milliseconds.
		req.transaction = type + (functionID == null ? "" : "_" + functionID) + "_"
				+ System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// Returns what sendReq reports, which says whether the request was handed to WeChat, not
		// whether it was shared.
		return api.sendReq(req);
	}

	private static byte[] toThumb(Bitmap bitmap) {
		// Example: a 600x400 picture gives 400*150/600 = 100, so a 150x100 thumbnail; the Math.max
		// calls keep a zero width from dividing by zero and the height from reaching 0.
		int height = Math.max(1, bitmap.getHeight() * THUMB_SIZE / Math.max(1, bitmap.getWidth()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true);
		byte[] data = toJpeg(thumb, 85);
		// createScaledBitmap can return the input itself when the size already matches, and the
		// caller's bitmap must not be recycled.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		return data;
	}

	private static byte[] toJpeg(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compresses into memory and returns the bytes; the bitmap is not changed.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
