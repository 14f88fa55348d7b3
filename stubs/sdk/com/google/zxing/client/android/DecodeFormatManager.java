package com.google.zxing.client.android;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Stand-in for part of the ZXing Android client (com.google.zxing.client.android), which is
 * not served in that form: the groups of barcode formats a decoder may be asked to look for.
 */
public final class DecodeFormatManager {

	private static final Collection<BarcodeFormat> PRODUCT_FORMATS = Collections.unmodifiableSet(
			EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));

	public static final Collection<BarcodeFormat> ONE_D_FORMATS;

	public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Collections
			.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

	public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = Collections
			.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));

	static {
		EnumSet<BarcodeFormat> oneD = EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
				BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
		oneD.addAll(PRODUCT_FORMATS);
		ONE_D_FORMATS = Collections.unmodifiableSet(oneD);
	}

	private DecodeFormatManager() {
	}
}
