/*
 * Reply header plus a read-only list result whose elements are of type T.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * A response whose "result" is an array.
 *
 * @param <T>
 */
public class ResultListResponse<T> extends ApiResponse {
	private List<T> result;

	public List<T> getResult() {
		return result;
	}
}
