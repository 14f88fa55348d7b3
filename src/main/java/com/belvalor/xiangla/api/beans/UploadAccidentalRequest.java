/*
 * API request that adds a single uploadPic string to the fields of ApiRequest.
 */
package com.belvalor.xiangla.api.beans;

/**
 * @see ApiRequest
 *
 */
public class UploadAccidentalRequest  extends ApiRequest{

	private String uploadPic;

	public String getUploadPic() {
		return uploadPic;
	}

	public void setUploadPic(String uploadPic) {
		this.uploadPic = uploadPic;
	}
}
