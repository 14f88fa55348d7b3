/*
 * Holds the one order id used for detail, cancel, logistics or payment calls.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 按订单Id的请求(详情, 取消, 物流, 付款)
 */
public class OrderIdRequest extends ApiRequest {
	private String orderId;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
