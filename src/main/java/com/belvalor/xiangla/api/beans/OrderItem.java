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
	private String sum;
	private Map<String, String> props;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getTradedPrice() {
		return tradedPrice;
	}

	public void setTradedPrice(String tradedPrice) {
		this.tradedPrice = tradedPrice;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public Map<String, String> getProps() {
		return props;
	}

	public void setProps(Map<String, String> props) {
		this.props = props;
	}
}
