package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 订单列表
 * 
 * 
 * 
 */
public class OrderList extends PageableResult<OrderInfo> {
	private List<OrderInfo> orderList;

	public List<OrderInfo> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<OrderInfo> orderList) {
		this.orderList = orderList;
	}

	/**
	 * getOrderList and getList both return the same orderList field.
	 */
	@Override
	public List<OrderInfo> getList() {
		return orderList;
	}

}
