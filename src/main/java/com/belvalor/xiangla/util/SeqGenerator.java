/*
 * Hands out increasing int sequence numbers under a class lock; the first call returns 2.
 */
package com.belvalor.xiangla.util;

public class SeqGenerator {

	private static long seq = 1L;

	private SeqGenerator() {
	}

	public static synchronized int getNext() {
		if (seq++ > Integer.MAX_VALUE) {
			seq = 1L;
		}
		return (int) seq;
	}
}
