/*
 * Read-only list of Material entries in one update reply.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 素材列表
 */
public class Materials extends UpdatesResult {
	private List<Material> materials;

	public List<Material> getMaterials() {
		return materials;
	}
}
