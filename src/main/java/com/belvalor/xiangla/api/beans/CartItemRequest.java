/*
 * Request body for changing the quantity of a cart item or removing several cart items.
 */
package com.belvalor.xiangla.api.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车项请求
 * <p>
 * modifyCartQuantity sends cartItemId and quantity; deleteCartItems sends the ids gathered with
 * addCartItemId in cartItemIds.
 */
public class CartItemRequest extends ApiRequest {
	private String cartItemId;
	private List<String> cartItemIds;
	private int quantity;

	public void setCartItemId(String cartItemId) {
		this.cartItemId = cartItemId;
	}

	/**
	 * Creates the list on the first call, so cartItemIds stays null until an id is added. Ids are
	 * appended in call order, and duplicates or null are kept.
	 */
	public void addCartItemId(String cartItemId) {
		if (cartItemIds == null) {
			cartItemIds = new ArrayList<String>();
		}
		cartItemIds.add(cartItemId);
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
