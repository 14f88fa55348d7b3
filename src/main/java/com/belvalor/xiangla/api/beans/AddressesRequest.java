/*
 * Carries the fields of one address-management call, where opCode chooses list, add, delete or
 * modify. Only opCode can be read back through this class; every other field has a setter and no
 * getter. No setter checks its input, so a field the caller never sets stays null.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 地址管理请求
 * opCode: 0 列表, 1 新增, 2 删除, 3 修改.
 */
public class AddressesRequest extends ApiRequest {
	private int opCode;// 操作码
	private String addressId;
	private String receiver;
	private String receiverPhoneNumber;
	private String provinceId;
	private String cityId;
	private String districtId;
	private String locality;// 详细地址
	private String postalCode;

	public int getOpCode() {
		return opCode;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setReceiverPhoneNumber(String receiverPhoneNumber) {
		this.receiverPhoneNumber = receiverPhoneNumber;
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

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
