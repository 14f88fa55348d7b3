/*
 * One decoration material with its ids, full and thumbnail pictures, and a withdrawn flag.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 素材 (饰品, 文字样式, 卡通, 背景, 边框)
 * <p>
 * materialTypeId is one of MaterialsRequest's types; disable 1 means the material was withdrawn.
 */
public class Material extends ApiPacket {
	private String materialId;// 素材Id
	private String materialTypeId;// 素材类型Id
	private String picture;// 原图
	private String thumbPicture;// 缩略图
	private int disable;

	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public String getMaterialTypeId() {
		return materialTypeId;
	}

	public void setMaterialTypeId(String materialTypeId) {
		this.materialTypeId = materialTypeId;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getThumbPicture() {
		return thumbPicture;
	}

	public void setThumbPicture(String thumbPicture) {
		this.thumbPicture = thumbPicture;
	}

	/**
	 * True only when disable is exactly 1; 0 or any other value returns false. There is no setter,
	 * so the flag comes only from the received data.
	 */
	public boolean isDisable() {
		return disable == 1;
	}
}
