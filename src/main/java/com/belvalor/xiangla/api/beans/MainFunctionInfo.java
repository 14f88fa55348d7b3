/*
 * Read-only home-page function entry whose label selects the new, hot or featured badge.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 首页功能项
 * label: 1 新, 2 热, 3 精. orderIndex orders the local table.
 */
public class MainFunctionInfo extends ApiPacket {
	private String ID;
	private int functionType;
	private String title;
	private String introduce;
	private String picURL;
	private int label;
	/**
	 * orderIndex, disable and updateTime have no getters here, so they cannot be read through this
	 * class's methods.
	 */
	private int orderIndex;
	private int disable;
	private String updateTime;

	public String getID() {
		return ID;
	}

	public int getFunctionType() {
		return functionType;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getPicURL() {
		return picURL;
	}

	public int getLabel() {
		return label;
	}
}
