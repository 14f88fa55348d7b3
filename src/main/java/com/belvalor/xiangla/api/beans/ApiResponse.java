/*
 * Common header of every reply. There are no setters, so both fields keep their defaults (0 and
 * null) unless they are filled from outside the class.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 接口返回基类
 * <p>
 * resultCode 1000 and 1001 mean success; 1002 and every other code are errors described by
 * resultDesc.
 */
public class ApiResponse extends ApiPacket {
	private int resultCode;// 返回码
	private String resultDesc;// 返回描述

	public int getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}
}
