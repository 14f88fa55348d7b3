/*
 * Holds logistics details from the API as four strings: creation time, voucher status, carrier and
 * tracking number. It offers only getters and setters, with no parsing or validation.
 */
package com.belvalor.xiangla.api.beans;

public class LogisticResult extends ApiPacket {

	private String deliveryTime; //物流创建时间。
	/**
	 * Kept as the raw status string; no status values are defined in this class.
	 */
	private String transStatus; //卡劵使用状态--实物卡劵有效
	private String company; //物流公司。
	private String logisticCode; //物流单号。

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLogisticCode() {
		return logisticCode;
	}

	public void setLogisticCode(String logisticCode) {
		this.logisticCode = logisticCode;
	}
	
	
	
	
}
