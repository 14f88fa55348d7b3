/*
 * Response that adds a list of GetAccidentalInfo items to UpdatesResult; the list is null until
 * set, and toString prints only the list.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * @see UpdatesResult
 *
 */
public class GetAccidentalResponse extends UpdatesResult{
	
	private List<GetAccidentalInfo> list;

	public List<GetAccidentalInfo> getList() {
		return list;
	}

	public void setList(List<GetAccidentalInfo> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "GetAccidentalResponse [list=" + list + "]";
	}
	
}
