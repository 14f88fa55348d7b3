package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tencent Weibo SDK's posting API (com.tencent.weibo.api). There is no service
 * here: add/addPic keep each post in POSTS, in order, where a check can read it, and answer with
 * the service's JSON ({"ret":0,"msg":"ok",...}); without an authorised OAuthV2 they answer an
 * error. Only the members the app calls.
 */
public class TAPI {

	/** One post sent through add or addPic. */
	public static class Post {
		public final String content;
		public final String picPath;
		public final String clientIp;
		public final String accessToken;

		Post(String content, String picPath, String clientIp, String accessToken) {
			this.content = content;
			this.picPath = picPath;
			this.clientIp = clientIp;
			this.accessToken = accessToken;
		}
	}

	public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());

	private boolean open = true;

	/**
	 * @param oauthVersion "2.a" for OAuth 2 (the only one here)
	 */
	public TAPI(String oauthVersion) {
	}

	/** 发表一条微博 */
	public String add(OAuthV2 oAuth, String format, String content, String clientip)
			throws Exception {
		// format is ignored here and the answer is always JSON; the real TAPI sends it on, and the
		// service can answer XML.
		return post(oAuth, content, clientip, null);
	}

	/** 发表一条带图片的微博 */
	public String addPic(OAuthV2 oAuth, String format, String content, String clientip,
			String picpath) throws Exception {
		if (picpath == null || !new java.io.File(picpath).exists()) {
			return "{\"ret\":1,\"msg\":\"pic not found\",\"errcode\":1,\"data\":null}";
		}
		return post(oAuth, content, clientip, picpath);
	}

	/**
	 * Only a flag clears, making later posts throw; the real TAPI closes its HTTP connections.
	 */
	public void shutdownConnection() {
		open = false;
	}

	private String post(OAuthV2 oAuth, String content, String clientip, String picpath)
			throws Exception {
		if (!open) {
			throw new IllegalStateException("connection shut down");
		}
		if (oAuth == null || oAuth.getStatus() != 0 || oAuth.getAccessToken() == null) {
			return "{\"ret\":3,\"msg\":\"check sign error\",\"errcode\":3,\"data\":null}";
		}
		POSTS.add(new Post(content, picpath, clientip, oAuth.getAccessToken()));
		long id = System.currentTimeMillis();
		return "{\"ret\":0,\"msg\":\"ok\",\"errcode\":0,\"data\":{\"id\":\"" + id
				+ "\",\"time\":" + (id / 1000) + "}}";
	}
}
