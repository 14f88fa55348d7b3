/*
 * Read-only list of SubjectInfo entries returned by getSubjectList.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * getSubjectList 的返回
 */
public class SubjectResponse extends UpdatesResult {
	private List<SubjectInfo> list;

	public List<SubjectInfo> getList() {
		return list;
	}
}
