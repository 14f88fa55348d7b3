package com.weibo.sdk.android;

/**
 * Stand-in for the old Sina Weibo SDK's error (com.weibo.sdk.android).
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
