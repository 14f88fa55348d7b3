/*
 * Goods page reply. getList returns the same list as getGoodsList, so generic paging code sees the
 * goods.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 商品列表
 */
public class GoodsList extends PageableResult<GoodsInfo> {
	private List<GoodsInfo> goodsList;

	public List<GoodsInfo> getGoodsList() {
		return goodsList;
	}

	@Override
	public List<GoodsInfo> getList() {
		return goodsList;
	}
}
