/*
 * Read-only cart holding its items and a total price that is kept as text, not summed here.
 */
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

	public String getTotalPrice() {
		return totalPrice;
	}
}
