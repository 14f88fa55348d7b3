package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the old Sina Weibo SDK's statuses API (com.weibo.sdk.android.api). There is no
 * service here: like the real one it answers on a background thread; update/upload keep each post
 * in POSTS, in order, where a check can read it, and answer onComplete with the new status as
 * JSON. Without a valid token they answer onError, with a missing picture onIOException. Only the
 * members the app calls.
 */
public class StatusesAPI {

	/** One post sent through update or upload. */
	public static class Post {
		public final String status;
		public final String picPath;
		public final String lat;
		public final String lon;
		public final String token;

		Post(String status, String picPath, String lat, String lon, String token) {
			this.status = status;
			this.picPath = picPath;
			this.lat = lat;
			this.lon = lon;
			this.token = token;
		}
	}

	public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** 发布一条微博 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		request(content, null, lat, lon, listener);
	}

	/** 上传图片并发布一条微博 */
	public void upload(String content, String file, String lat, String lon,
			RequestListener listener) {
		request(content, file, lat, lon, listener);
	}

	private void request(final String content, final String file, final String lat,
			final String lon, final RequestListener listener) {
		new Thread() {
			public void run() {
				if (accessToken == null || !accessToken.isSessionValid()) {
					listener.onError(new WeiboException("invalid_access_token"));
					return;
				}
				if (file != null && !new File(file).exists()) {
					listener.onIOException(new FileNotFoundException(file));
					return;
				}
				POSTS.add(new Post(content, file, lat, lon, accessToken.getToken()));
				long id = System.currentTimeMillis();
				// The reply carries only id, idstr and text; the service's status JSON also has
				// fields such as created_at and user.
				listener.onComplete("{\"id\":" + id + ",\"idstr\":\"" + id + "\",\"text\":"
						+ org.json.JSONObject.quote(content) + "}");
			}
		}.start();
	}
}
