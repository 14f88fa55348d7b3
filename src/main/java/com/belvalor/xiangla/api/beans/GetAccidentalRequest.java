/*
 * API request that adds a gender type as its only field on top of ApiRequest.
 */
package com.belvalor.xiangla.api.beans;

/**
 * @see ApiRequest
 *
 */
public class GetAccidentalRequest extends ApiRequest{
	
	private int genderType;

	public int getGenderType() {
		return genderType;
	}

	public void setGenderType(int genderType) {
		this.genderType = genderType;
	}
}
