/*
 * Base for paged API results: subclasses supply the rows through getList, and this class adds the
 * reported total, plus iteration and row counting that treat a null list as empty.
 */
package com.belvalor.xiangla.api.beans;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 支持分页数据的基类
 * 
 * 
 * @param <T>
 */
public abstract class PageableResult<T extends ApiPacket> extends ApiPacket
		implements Iterable<T> {
	private int total;// 总记录数

	/**
	 * 所有的数据
	 * 
	 * @return
	 */
	public abstract List<T> getList();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public final Iterator<T> iterator() {
		return getList() != null ? getList().iterator() : Collections.<T>emptyList().iterator();
	}

	/**
	 * 获取返回的数据行数
	 * 
	 * @return
	 */
	public final int sizeOfReturned() {
		// Counts the rows in this page, not the total: for example, 10 rows of 57 gives 10.
		return getList() != null ? getList().size() : 0;
	}
}
