/*
 * Both ids are plain get/set pairs with no checks, so the level of areas returned depends only on
 * which ids the caller sets.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 区域列表请求: no id gives the provinces, provinceId its cities, cityId its districts.
 */
public class AreaRequest extends ApiRequest {
	private String provinceId;
	private String cityId;

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
