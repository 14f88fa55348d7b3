/*
 * Request to share an uploaded picture, where shareCode names the target platform by one of the
 * seven constants.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 分享图片到第三方平台
 * @see ApiRequest
 *
 */
public class SharePictureRequest extends ApiRequest {
	
	/**
	 * Codes run from 0 to 6 in the declared order; shareCode is a plain int, so nothing here
	 * rejects other values.
	 */
	public static final int SINA_WEIBO = 0;
	public static final int TENCENT_WEIBO = 1;
	public static final int WEIXIN_FRIENTS = 2;
	public static final int WEIXIN_FRIENTS_CIRCLE = 3;
	public static final int RENREN = 4;
	public static final int SMS = 5;
	public static final int MOBILE_QQ = 6;
	
	private int shareCode;
	private String uploadPic;
	
	public int getShareCode() {
		return shareCode;
	}
	public void setShareCode(int shareCode) {
		this.shareCode = shareCode;
	}
	public String getUploadPic() {
		return uploadPic;
	}
	public void setUploadPic(String uploadPic) {
		this.uploadPic = uploadPic;
	}
	
}
