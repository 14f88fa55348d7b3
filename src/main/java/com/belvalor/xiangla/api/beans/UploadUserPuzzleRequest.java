/*
 * Request that uploads a cut puzzle picture together with its cut pattern and cut order strings,
 * and also holds a share code.
 */
package com.belvalor.xiangla.api.beans;

/**
 * @see ApiRequest
 *
 */
public class UploadUserPuzzleRequest extends ApiRequest{
	
	/**
	 * Marked transient, so Java serialization, and any serializer that honors the modifier, leaves
	 * the share code out of the encoded request.
	 */
	private transient int shareCode;
	private String cutPattern;
	private String cutOrder;
	private String uploadPic;
	
	
	public int getShareCode() {
		return shareCode;
	}
	public void setShareCode(int shareCode) {
		this.shareCode = shareCode;
	}
	public String getCutPattern() {
		return cutPattern;
	}
	public void setCutPattern(String cutPattern) {
		this.cutPattern = cutPattern;
	}
	public String getCutOrder() {
		return cutOrder;
	}
	public void setCutOrder(String cutOrder) {
		this.cutOrder = cutOrder;
	}
	public String getUploadPic() {
		return uploadPic;
	}
	public void setUploadPic(String uploadPic) {
		this.uploadPic = uploadPic;
	}
	
}
