/*
 * Response that adds a list of MainFunctionInfo entries to UpdatesResult; toString prints only
 * that list, which is null until set.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

public class MainFunctionResponse extends UpdatesResult {
	
	private List<MainFunctionInfo> list;

	public List<MainFunctionInfo> getList() {
		return list;
	}

	public void setList(List<MainFunctionInfo> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "MainFunctionResponse [list=" + list + "]";
	}

	

}
