/*
 * Request that adds a single VIP type ID string to ApiRequest.
 */
package com.belvalor.xiangla.api.beans;

public class VipTypeRequest extends ApiRequest {

	private String vipTypeId; // VIP专业版ID

	public String getVipTypeId() {
		return vipTypeId;
	}

	public void setVipTypeId(String vipTypeId) {
		this.vipTypeId = vipTypeId;
	}
	
}
