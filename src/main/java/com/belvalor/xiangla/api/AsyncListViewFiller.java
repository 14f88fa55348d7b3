/*
 * Declares a start-filling call, an emptiness check and a shared failure limit of three.
 */
package com.belvalor.xiangla.api;

public interface AsyncListViewFiller {
	public static final int MAX_FAILURES = 3;
	
	public void startFillList();
	public boolean isEmpty();
}
