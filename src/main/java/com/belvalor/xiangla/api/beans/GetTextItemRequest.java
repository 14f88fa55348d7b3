/*
 * Paged request for text items that selects a mode with the TYPE constants and can carry a subject
 * ID and a reference date.
 */
package com.belvalor.xiangla.api.beans;

public class GetTextItemRequest extends ApiRequest {
	public static final int TYPE_TODAY = 0;
	public static final int TYPE_LOOK_AROUND = 1;
	public static final int TYPE_HISTORY_SELECT = 2;

	private String referenceDate;// 参照日期
	private String subjectID;
	/**
	 * Defaults to 20 items per page unless it is set.
	 */
	private int pageSize = 20;
	private int type;

	public String getReferenceDate() {
		return referenceDate;
	}

	public void setReferenceDate(String referenceDate) {
		this.referenceDate = referenceDate;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	
	
	public int getType() {
		return type;
	}

	/**
	 * Changing the mode clears any reference date, so a caller must set the date after the type,
	 * not before.
	 */
	public void setType(int type) {
		this.type = type;
		this.referenceDate = null;
	}

}
