/*
 * Request naming the topic whose templates are wanted; topicId is set only.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 某主题的模板请求
 */
public class TemplatesRequest extends ApiRequest {
	private String topicId;

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
}
