package com.belvalor.xiangla.api.beans;

/**
 * 拼图上传结果
 */
public class UploadUserPuzzleResponse extends ApiPacket {
	/**
	 * The only field, exposed read-only; nothing in this class sets it.
	 */
	private String webUrl;

	public String getWebUrl() {
		return webUrl;
	}
}
