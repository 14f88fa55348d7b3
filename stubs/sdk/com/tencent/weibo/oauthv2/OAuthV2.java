package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/**
 * Stand-in for the Tencent Weibo SDK's OAuth 2 state (com.tencent.weibo.oauthv2). It travels in
 * intents, so it is Serializable. status 0 means authorised (an access token is set). Only the
 * members the app uses.
 */
public class OAuthV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String redirectUri;
	/**
	 * Never read in this stub; the real SDK builds its sign-in requests from clientId and
	 * clientSecret.
	 */
	private String clientId;
	private String clientSecret;
	private String accessToken;
	private int status = 1;

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** 0 when authorised. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
