/*
 * Record for one home-page recommendation. Its type chooses between opening detailURL and
 * launching a local function by functionType, and it also carries a picture URL, a display order
 * and a disable flag.
 */
package com.belvalor.xiangla.api.beans;

public class MainRecommendInfo extends ApiPacket {
	private String ID;
	/**
	 * The pager adapter treats 0 as a URL entry and every other value as a function lookup, not
	 * only 1.
	 */
	private int type;//int 推荐项类型 0-网址（含http://） 1-本地分出
	private String detailURL;//String 跳转URL
	private int functionType;//int 功能Type
	private String standardPicURL;// String 标准图URL
	private int orderCode;//int 显示顺序
	private int disable;	//int 是否屏蔽 1为不显示
	private String updateTime;	//string 更新时间	时间戳
	
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDetailURL() {
		return detailURL;
	}
	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}
	public int getFunctionType() {
		return functionType;
	}
	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}
	public String getStandardPicURL() {
		return standardPicURL;
	}
	public void setStandardPicURL(String standardPicURL) {
		this.standardPicURL = standardPicURL;
	}
	public int getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(int orderCode) {
		this.orderCode = orderCode;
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
	
	/**
	 * True only when disable equals 1; 0 and any other value count as shown.
	 */
	public boolean isDisable(){
		return disable == 1;
	}
	
	@Override
	public String toString() {
		return "MainRecommendInfo [ID=" + ID + ", type=" + type
				+ ", detailURL=" + detailURL + ", functionType=" + functionType
				+ ", standardPicURL=" + standardPicURL + ", orderCode="
				+ orderCode + ", disable=" + disable + ", updateTime="
				+ updateTime + "]";
	}
	
	
	
	
}
