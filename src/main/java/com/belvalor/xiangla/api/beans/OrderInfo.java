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
	private String quantities;
	private String transStatus;
	private int transStatusCode;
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

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getQuantities() {
		return quantities;
	}

	public void setQuantities(String quantities) {
		this.quantities = quantities;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public int getTransStatusCode() {
		return transStatusCode;
	}

	public void setTransStatusCode(int transStatusCode) {
		this.transStatusCode = transStatusCode;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getTransExpenses() {
		return transExpenses;
	}

	public void setTransExpenses(String transExpenses) {
		this.transExpenses = transExpenses;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverPhoneNumber() {
		return receiverPhoneNumber;
	}

	public void setReceiverPhoneNumber(String receiverPhoneNumber) {
		this.receiverPhoneNumber = receiverPhoneNumber;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public List<OrderItem> getOrderItemList() {
		return orderItemList;
	}

	public void setOrderItemList(List<OrderItem> orderItemList) {
		this.orderItemList = orderItemList;
	}
}
