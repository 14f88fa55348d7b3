/*
 * Holds the one order id to pay for; the field is write-only.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 订单付款请求
 */
public class PurchasingRequest extends ApiRequest {
	private String orderId;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
