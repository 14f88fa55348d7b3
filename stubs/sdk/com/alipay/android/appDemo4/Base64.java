package com.alipay.android.appDemo4;

/**
 * Stand-in for the Base64 helper of Alipay's "secure pay" demo code (com.alipay.android.appDemo4):
 * standard Base64 without line breaks, done by the JDK's java.util.Base64.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
