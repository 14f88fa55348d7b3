/*
 * Read-only line of an order: name, label, thumbnail, quantity, unit price, subtotal and
 * properties.
 */
package com.belvalor.xiangla.api.beans;

import java.util.Map;

/**
 * 订单中的一项; amounts are shown as sent.
 */
public class OrderItem extends ApiPacket {
	private String name;
	private String label;
	private String thumbnail;
	private int quantity;
	private String tradedPrice;
	/**
	 * Subtotal as sent; it is not derived from quantity and tradedPrice here.
	 */
	private String sum;
	private Map<String, String> props;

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
