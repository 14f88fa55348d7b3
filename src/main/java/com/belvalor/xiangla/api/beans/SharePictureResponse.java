/*
 * Read-only reply holding the web URL of an uploaded share picture.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 分享图片上传结果
 */
public class SharePictureResponse extends ApiPacket {
	private String webUrl;

	public String getWebUrl() {
		return webUrl;
	}
}
