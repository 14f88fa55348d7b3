/*
 * Settlement request in which settleType decides which fields matter.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 结算请求
 * settleType 0: 单个商品(goodsId, quantity); 其它: 购物车.
 */
public class SettlementRequest extends ApiRequest {
	private String goodsId;
	private int quantity;
	private String addressId;
	/**
	 * 0 settles one goods item given by goodsId and quantity; any other value settles the cart
	 * instead.
	 */
	private int settleType;

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setSettleType(int settleType) {
		this.settleType = settleType;
	}
}
