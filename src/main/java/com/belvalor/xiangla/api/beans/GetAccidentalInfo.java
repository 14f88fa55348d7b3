/*
 * Read-only reply that holds only the picture URL of one card.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 偶遇卡
 */
public class GetAccidentalInfo extends ApiPacket {
	private String picURL;

	public String getPicURL() {
		return picURL;
	}
}
