/*
 * One area entry in a lookup reply, holding its id and display name; both are read-only.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 区域
 */
public class AreaResult extends ApiPacket {
	private String areaId;
	private String areaName;

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}
}
