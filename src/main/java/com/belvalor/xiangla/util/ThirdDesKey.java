/*
 * Holds one shared string constant that the app reads as its encryption key.
 */
package com.belvalor.xiangla.util;

public class ThirdDesKey {
	/**
	 * 加密密钥
	 */
	public static final String ENCRYT_KEY = "YOUR_ENCRYPT_KEY";
}
