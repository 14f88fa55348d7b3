package com.alipay.android.appDemo4;

import android.content.Context;

/**
 * Stand-in for Alipay's "secure pay" demo helper (com.alipay.android.appDemo4), which checks that
 * the Alipay payment service is installed on the device (and offers to install it). The stand-in
 * payment service of MobileSecurePayer is always there.
 */
public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
