package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 购物车
 */
public class ShoppingCart extends ApiPacket {
	private List<CartItem> cartItemList;
	private String totalPrice;

	public List<CartItem> getCartItemList() {
		return cartItemList;
	}

	public void setCartItemList(List<CartItem> cartItemList) {
		this.cartItemList = cartItemList;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
