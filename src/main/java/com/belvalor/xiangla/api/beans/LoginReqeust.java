/*
 * Holds the user name and password for a login call; both fields are write-only.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 登录请求
 */
public class LoginReqeust extends ApiRequest {
	private String userName;
	private String password;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
