/*
 * Request for the profile change: the fields are only set, never read here. Location goes as
 * province, city and district ids, and birthday is a Date, unlike the string birthday of
 * UserCenterResult.
 */
package com.belvalor.xiangla.api.beans;

import java.util.Date;

/**
 * 个人中心 / 修改个人信息请求
 * birthday travels as "yyyy-MM-dd HH:mm:ss" (SerializerUtils).
 */
public class UserCenterRequest extends ApiRequest {
	private String nickname;
	private String gender;
	/**
	 * Null until setBirthday is called; the format in the class comment applies once it is set.
	 */
	private Date birthday;
	private String avatar;// base64, "" 为不修改
	private String provinceId;
	private String cityId;
	private String districtId;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
}
