/*
 * Base for paged requests, adding a page number and a page size. Both default to 0 until set, and
 * neither value is checked.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 分页请求: currentPage starts at 1.
 */
public class PageableRequest extends ApiRequest {
	private int currentPage;// 当前页码
	private int pageSize;// 每页条数

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
