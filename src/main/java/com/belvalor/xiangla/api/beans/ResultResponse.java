/*
 * Reply header plus one read-only result of type T.
 */
package com.belvalor.xiangla.api.beans;

/**
 * A response whose "result" is one object.
 *
 * @param <T>
 */
public class ResultResponse<T> extends ApiResponse {
	private T result;

	public T getResult() {
		return result;
	}
}
