/*
 * Read-only line of the shopping cart: goods id, display texts, quantity, unit price, subtotal and
 * a map of properties.
 */
package com.belvalor.xiangla.api.beans;

import java.util.Map;

/**
 * 购物车中的一项; amounts are shown as sent.
 */
public class CartItem extends ApiPacket {
	private String cartItemId;
	private String goodsId;
	private String name;
	private String label;
	private String thumbnail;
	private int quantity;
	/**
	 * Price and subtotal stay strings and are never parsed here, so sum is taken as sent and is
	 * not recomputed as quantity times tradedPrice.
	 */
	private String tradedPrice;// 成交单价
	private String sum;// 小计
	private Map<String, String> props;

	public String getCartItemId() {
		return cartItemId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getTradedPrice() {
		return tradedPrice;
	}

	public String getSum() {
		return sum;
	}

	public Map<String, String> getProps() {
		return props;
	}
}
