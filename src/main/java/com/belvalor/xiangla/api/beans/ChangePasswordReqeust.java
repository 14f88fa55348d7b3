/*
 * Carries the user name with the current and new passwords for a password change. All three fields
 * are write-only and are passed on as given.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 修改密码请求
 */
public class ChangePasswordReqeust extends ApiRequest {
	private String userName;
	private String currentPassword;
	private String newPassword;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
