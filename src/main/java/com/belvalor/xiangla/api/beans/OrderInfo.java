/*
 * Read-only order record holding its summary, amounts, receiver, address and line items, all as
 * sent.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 订单
 * transStatusCode: 1 待付款, 2 已取消, 7 已完成; transStatus is its label.
 */
public class OrderInfo extends ApiPacket {
	private String orderId;
	private String thumbnail;
	private String subject;
	private String orderDate;
	/**
	 * The total quantity is kept as text, unlike the int quantity of each OrderItem.
	 */
	private String quantities;
	private String transStatus;
	/**
	 * Use this code for status logic; transStatus is only the label to show. Codes other than 1, 2
	 * and 7 have no listed meaning.
	 */
	private int transStatusCode;
	/**
	 * The three amounts are strings with no parsing or consistency check here, so totalPrice is
	 * not recomputed from totalFee and transExpenses.
	 */
	private String totalFee;
	private String totalPrice;
	private String transExpenses;
	private String receiver;
	private String receiverPhoneNumber;
	private String state;
	private String locality;
	private List<OrderItem> orderItemList;

	public String getOrderId() {
		return orderId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getSubject() {
		return subject;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getQuantities() {
		return quantities;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public int getTransStatusCode() {
		return transStatusCode;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getTransExpenses() {
		return transExpenses;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReceiverPhoneNumber() {
		return receiverPhoneNumber;
	}

	public String getState() {
		return state;
	}

	public String getLocality() {
		return locality;
	}

	public List<OrderItem> getOrderItemList() {
		return orderItemList;
	}
}
