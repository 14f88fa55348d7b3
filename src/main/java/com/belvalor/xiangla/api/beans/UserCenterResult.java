/*
 * Profile data of the signed-in user: nickname, VIP name, type, level, expiry and remaining time,
 * account, gender, birthday, avatar, location ids and location text. Every field is a String with
 * a plain getter and setter and no checks, so values hold whatever the server or caller put in.
 */
package com.belvalor.xiangla.api.beans;

import java.io.Serializable;

/**
 * 个人中心信息
 * <p>
 * account is the login phone number, avatar a picture URL and state the display name of province,
 * city and district. The vip fields are empty for a user without VIP. Serializable, since it is
 * passed to the profile screen as the "usercenter" extra.
 */
public class UserCenterResult extends ApiPacket implements Serializable {
	/**
	 * Fixed version id, so a Serializable copy passed between screens reads back as long as this
	 * class is compatible with the one that wrote it.
	 */
	private static final long serialVersionUID = 1L;

	private String nickname;
	private String vipName;
	private String vipType;
	private String vipLevel;
	/**
	 * The expiry and remaining time arrive as text and are kept as given, with no date parsing
	 * here.
	 */
	private String expiryDate;// 到期时间
	private String remainingTime;// 剩余时间
	private String account;
	private String gender;// "0" 男, "1" 女
	/**
	 * A String here, while UserCenterRequest sends birthday as a Date.
	 */
	private String birthday;
	private String avatar;
	/**
	 * The ids for province, city and district sit beside state, which holds their display names.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;
	private String state;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public String getVipType() {
		return vipType;
	}

	public void setVipType(String vipType) {
		this.vipType = vipType;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(String remainingTime) {
		this.remainingTime = remainingTime;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
