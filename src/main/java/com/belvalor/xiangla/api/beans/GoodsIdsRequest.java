/*
 * Holds the one goods id used for detail, praise or favorite calls.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 按商品Id的请求(详情, 点赞, 收藏)
 */
public class GoodsIdsRequest extends ApiRequest {
	private String goodsId;

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
}
