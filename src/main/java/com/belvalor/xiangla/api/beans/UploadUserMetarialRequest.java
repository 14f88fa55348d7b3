/*
 * Request carrying one user-made material: a picture plus greeting, title, type and content
 * strings. Every field has only a setter, so the request is filled here and read elsewhere when it
 * is sent.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 用户原创素材上传请求
 */
public class UploadUserMetarialRequest extends ApiRequest {
	private String uploadPic;
	private String greeting;
	private String title;
	private String type;
	private String content;

	public void setUploadPic(String uploadPic) {
		this.uploadPic = uploadPic;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
