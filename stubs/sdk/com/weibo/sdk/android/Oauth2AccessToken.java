package com.weibo.sdk.android;

/**
 * Stand-in for the old Sina Weibo SDK's access token (com.weibo.sdk.android): the token and when
 * it expires. Only the members the app uses.
 */
public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime = 0;

	/**
	 * @param expiresIn seconds from now
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		setExpiresIn(expiresIn);
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0
				&& (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getToken() {
		return token;
	}

	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && !expiresIn.equals("0")) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}
}
