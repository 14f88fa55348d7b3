/*
 * Result of placing an order: the new order's ID and an accompanying message string, both plain
 * values with no processing.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 订单生成结果
 * 
 * 
 */
public class PurchasingResult extends ApiPacket {
	private String orderId;// 订单Id
	private String ordersMessage;// 下订单相关信息

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrdersMessage() {
		return ordersMessage;
	}

	public void setOrdersMessage(String ordersMessage) {
		this.ordersMessage = ordersMessage;
	}

}
