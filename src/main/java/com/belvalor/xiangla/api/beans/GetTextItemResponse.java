/*
 * Response holding one page of text items plus a reachEnd int; toString prints the list but leaves
 * out reachEnd.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

public class GetTextItemResponse extends UpdatesResult {

	private List<GetTextItemInfo> list;
	private int reachEnd;

	
	public int getReachEnd() {
		return reachEnd;
	}

	public void setReachEnd(int reachEnd) {
		this.reachEnd = reachEnd;
	}

	@Override
	public String toString() {
		return "GetTextItemResponse [list=" + list + "]";
	}

	public List<GetTextItemInfo> getList() {
		return list;
	}

	public void setList(List<GetTextItemInfo> list) {
		this.list = list;
	}

}
