/*
 * Read-only login reply carrying the login type and the session id.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 登录结果
 */
public class LoginResult extends ApiPacket {
	private String loginType;
	private String sessionId;

	public String getLoginType() {
		return loginType;
	}

	public String getSessionId() {
		return sessionId;
	}
}
