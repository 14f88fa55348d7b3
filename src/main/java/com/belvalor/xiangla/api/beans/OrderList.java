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

	public List<OrderInfo> getGoodsList() {
		return orderList;
	}

	public void setGoodsList(List<OrderInfo> goodsList) {
		this.orderList = goodsList;
	}

	/**
	 * getGoodsList and getList both return the same orderList field.
	 */
	@Override
	public List<OrderInfo> getList() {
		return orderList;
	}

}
