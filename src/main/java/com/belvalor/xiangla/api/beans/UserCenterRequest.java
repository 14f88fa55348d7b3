package com.belvalor.xiangla.api.beans;

import java.util.Date;

/**
 * 个人中心 / 修改个人信息请求
 * birthday travels as "yyyy-MM-dd HH:mm:ss" (SerializerUtils).
 */
public class UserCenterRequest extends ApiRequest {
	private String nickname;
	private String gender;
	private Date birthday;
	private String avatar;// base64, "" 为不修改
	private String provinceId;
	private String cityId;
	private String districtId;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
}
