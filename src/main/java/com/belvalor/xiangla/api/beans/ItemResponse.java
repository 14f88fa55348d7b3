/*
 * Read-only list of ItemInfo entries returned by getItemList.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * getItemList 的返回
 */
public class ItemResponse extends UpdatesResult {
	private List<ItemInfo> list;

	public List<ItemInfo> getList() {
		return list;
	}
}
