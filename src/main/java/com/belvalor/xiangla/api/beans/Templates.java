/*
 * Response holding the template list of one topic, read through its getter.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 某主题的模板
 */
public class Templates extends ApiPacket {
	private List<Template> templates;

	public List<Template> getTemplates() {
		return templates;
	}
}
