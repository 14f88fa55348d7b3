/*
 * One page of favourite goods; getList returns favoriteList, so iterating or counting through
 * PageableResult walks this list.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 收藏列表
 * 
 */
public class FavoriteList extends PageableResult<GoodsInfo> {
	private List<GoodsInfo> favoriteList; // 实物信息(总条数, 每页条数, 当前页码, 条码数据) -- JSON Array

	public List<GoodsInfo> getFavoriteList() {
		return favoriteList;
	}

	public void setFavoriteList(List<GoodsInfo> favoriteList) {
		this.favoriteList = favoriteList;
	}

	/**
	 * The same list object as getFavoriteList.
	 */
	@Override
	public List<GoodsInfo> getList() {
		return favoriteList;
	}

}
