/*
 * Callback that hands one finished task's result, typed T, to its receiver.
 */
package com.belvalor.xiangla.api;

/**
 * Receives the result of a finished task.
 *
 * @param <T>
 */
public interface ResultProvider<T> {
	public void doStuffWithResult(T result);
}
