/*
 * Request shared by the verification-code, registration and forgot-password calls. The caller sets
 * only the fields its call needs; the rest stay null, and type stays 0 unless set.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 验证码, 注册, 忘记密码请求
 * type: 0 注册, 1 忘记密码. setPassword is the new password of forgotPassword.
 */
public class ValidationRequest extends ApiRequest {
	private String userName;
	private String verificationCode;
	private String password;
	/**
	 * Separate from password so the forgot-password call can carry the new password next to the
	 * old fields.
	 */
	private String setPassword;
	private String nickname;
	private String avatar;
	private String gender;
	private String provinceId;
	private String cityId;
	private String districtId;
	/**
	 * Text, unlike the Date birthday of UserCenterRequest.
	 */
	private String birthday;
	/**
	 * An int defaulting to 0, so a request whose type is never set counts as registration.
	 */
	private int type;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSetPassword(String setPassword) {
		this.setPassword = setPassword;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setType(int type) {
		this.type = type;
	}
}
