/*
 * Update request that adds a subject ID to the fields UpdatesRequest already holds.
 */
package com.belvalor.xiangla.api.beans;

public class ItemRequest extends UpdatesRequest {
	
	private String subjectID;

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

}
