/*
 * Request holding the goods and quantities to add; items accumulate in call order, starting from
 * an empty list.
 */
package com.belvalor.xiangla.api.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加至购物车请求
 */
public class AddToShoppingCartRequest extends ApiRequest {
	private List<GoodsItem> goodsItems = new ArrayList<GoodsItem>();// 商品及数量

	public void addGoodsItem(GoodsItem goodsItem) {
		goodsItems.add(goodsItem);
	}
}
