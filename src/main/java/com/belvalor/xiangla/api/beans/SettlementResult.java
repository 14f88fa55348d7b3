/*
 * Read-only new order produced by settlement. It holds the order id, the delivery address and
 * receiver, the three amounts as text, and the ordered items.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 结算结果(新订单)
 */
public class SettlementResult extends ApiPacket {
	private String orderId;
	private String deliveryAddress;
	private String receiver;
	private String receiverPhoneNumber;
	private String transExpenses;
	private String totalFee;
	private String totalPrice;
	/**
	 * Reuses OrderItem, so each line has the same shape as the lines in OrderInfo.
	 */
	private List<OrderItem> orderItemList;

	public String getOrderId() {
		return orderId;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReceiverPhoneNumber() {
		return receiverPhoneNumber;
	}

	public String getTransExpenses() {
		return transExpenses;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public List<OrderItem> getOrderItemList() {
		return orderItemList;
	}
}
