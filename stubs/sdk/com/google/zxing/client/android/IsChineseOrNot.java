package com.google.zxing.client.android;

/**
 * Stand-in for part of the ZXing Android client (com.google.zxing.client.android), which is
 * not served in that form: tells which character set a decoded text was written in.
 */
public final class IsChineseOrNot {

	/**
	 * The UTF-8 bytes of U+FFFD (the replacement character) read as ISO-8859-1.
	 */
	private static final String UTF8_REPLACEMENT_AS_LATIN1 = "\u00ef\u00bf\u00bd";

	private IsChineseOrNot() {
	}

	/**
	 * True when the text holds a CJK ideograph, i.e. the bytes made sense in the charset tried.
	 */
	public static boolean isChineseCharacter(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0x4e00 && c <= 0x9fff) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the raw text (its bytes read as ISO-8859-1) holds the UTF-8 replacement character,
	 * which only UTF-8 text carries.
	 */
	public static boolean isSpecialCharacter(String text) {
		return text.contains(UTF8_REPLACEMENT_AS_LATIN1);
	}
}
