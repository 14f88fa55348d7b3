/*
 * Response that adds a list of MainRecommendInfo entries to UpdatesResult; toString labels it
 * MainRecommendsResponse, with an extra s.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

public class MainRecommendResponse extends UpdatesResult{
	
	private List<MainRecommendInfo> list;

	public List<MainRecommendInfo> getList() {
		return list;
	}

	public void setList(List<MainRecommendInfo> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "MainRecommendsResponse [list="
				+ list + "]";
	}
	
}
