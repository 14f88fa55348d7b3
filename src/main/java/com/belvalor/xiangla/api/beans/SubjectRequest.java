/*
 * Update request that adds a function ID to the fields UpdatesRequest already holds.
 */
package com.belvalor.xiangla.api.beans;

public class SubjectRequest extends UpdatesRequest {
	private String functionID;

	public String getFunctionID() {
		return functionID;
	}

	public void setFunctionID(String functionID) {
		this.functionID = functionID;
	}
	
}
