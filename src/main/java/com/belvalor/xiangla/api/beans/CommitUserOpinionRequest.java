/*
 * Vote request naming the item, its function type and the attitude.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 赞/踩请求; attitude 0 赞, 1 踩.
 */
public class CommitUserOpinionRequest extends ApiRequest {
	private int functionType;
	private String itemID;
	/**
	 * Any int is accepted here; only 0 and 1 have the meanings listed above.
	 */
	private int attitude;

	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public int getAttitude() {
		return attitude;
	}

	public void setAttitude(int attitude) {
		this.attitude = attitude;
	}
}
