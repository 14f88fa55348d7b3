package com.belvalor.xiangla.api.beans;

/**
 * 结算请求
 * settleType 0: 单个商品(goodsId, quantity); 其它: 购物车.
 */
public class SettlementRequest extends ApiRequest {
	private String goodsId;
	private int quantity;
	private String addressId;
	private int settleType;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public int getSettleType() {
		return settleType;
	}

	public void setSettleType(int settleType) {
		this.settleType = settleType;
	}
}
