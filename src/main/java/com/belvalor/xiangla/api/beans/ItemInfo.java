/*
 * Serializable item record extending ApiPacket. It holds identifiers, descriptive text, picture
 * URLs and counters as plain fields reached through getter and setter pairs, with no logic beyond
 * building its string form.
 */
package com.belvalor.xiangla.api.beans;

import java.io.Serializable;

public class ItemInfo extends ApiPacket implements Serializable {

	/**
	 * Fixed so that serialized forms stay loadable while the fields stay compatible; changing it
	 * makes earlier serialized data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3606320538460397406L;

	private String ID;
	private String subjectID;// String 主题ID
	private int functionType; // int 功能类型
	private String title;// String 标题
	private String presetNote; // string 预置描述
	private String thumbPicURL;// String 缩略图URL
	private String HDPicURL;// String 高清图URL
	private int popularity;// int 该对象参与互动的人数
	/**
	 * Kept as raw text; nothing here parses it, whereas SubjectInfo parses its own release date
	 * when comparing.
	 */
	private String releseDate;// String 发布日期
	/**
	 * Stored as a raw int; unlike MainRecommendInfo, this class has no helper that interprets the
	 * flag.
	 */
	private int disable;
	private String updateTime;
	private String userName;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public int getFunctionType() {
		return functionType;
	}

	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPresetNote() {
		return presetNote;
	}

	public void setPresetNote(String presetNote) {
		this.presetNote = presetNote;
	}

	public String getThumbPicURL() {
		return thumbPicURL;
	}

	public void setThumbPicURL(String thumbPicURL) {
		this.thumbPicURL = thumbPicURL;
	}

	public String getHDPicURL() {
		return HDPicURL;
	}

	public void setHDPicURL(String hDPicURL) {
		HDPicURL = hDPicURL;
	}

	public int getPopularity() {
		return popularity;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public String getReleseDate() {
		return releseDate;
	}

	public void setReleseDate(String releseDate) {
		this.releseDate = releseDate;
	}

	public int getDisable() {
		return disable;
	}

	public void setDisable(int disable) {
		this.disable = disable;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Labels the output GetItemInfo and omits userName, so logged items show neither the class
	 * name nor the user.
	 */
	@Override
	public String toString() {
		return "GetItemInfo [ID=" + ID + ", subjectID=" + subjectID
				+ ", functionType=" + functionType + ", title=" + title
				+ ", presetNote=" + presetNote + ", thumbPicURL=" + thumbPicURL
				+ ", hdPicURL=" + HDPicURL + ", popularity=" + popularity
				+ ", releseDate=" + releseDate + ", Disable=" + disable
				+ ", updateTime=" + updateTime + "]";
	}

}
