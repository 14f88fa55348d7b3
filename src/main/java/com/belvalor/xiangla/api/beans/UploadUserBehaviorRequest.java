/*
 * Request carrying user behavior data as a HashMap from string keys to Integer values, which is
 * set and read as a whole through one accessor pair.
 */
package com.belvalor.xiangla.api.beans;

import java.util.HashMap;

/**
 * 行为数据
 * @see ApiRequest
 *
 */
public class UploadUserBehaviorRequest extends ApiRequest{
	
	private HashMap<String, Integer> behaviorString;

	public HashMap<String, Integer> getBehaviorString() {
		return behaviorString;
	}

	public void setBehaviorString(HashMap<String, Integer> behaviorString) {
		this.behaviorString = behaviorString;
	}

}
