/*
 * Holds the single feedback text to send; the field is write-only.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 意见反馈请求
 */
public class CommentRequest extends ApiRequest {
	private String content;

	public void setContent(String content) {
		this.content = content;
	}
}
