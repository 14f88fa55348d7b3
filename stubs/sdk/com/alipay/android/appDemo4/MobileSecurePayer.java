package com.alipay.android.appDemo4;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Alipay's "secure pay" demo client (com.alipay.android.appDemo4), which hands an
 * order to the Alipay payment service and later posts its answer to the caller's handler as
 * message (what, "resultStatus={...};memo={...};result={...}"). This is billing: the stand-in
 * takes no money and answers unpaid (status 6001). Only a test's own call to answerPaidForTest
 * makes it answer paid (9000). Every order handed to pay is kept in ORDERS, in order.
 */
public class MobileSecurePayer {

	public static final List<String> ORDERS = Collections.synchronizedList(new ArrayList<String>());

	private static volatile boolean answerPaid = false;

	/**
	 * For tests only: true makes pay answer paid, false (the default) unpaid.
	 */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * @return true when the order was taken; the answer follows on the handler
	 */
	public boolean pay(String strOrderInfo, Handler callback, int myWhat, Context context) {
		if (strOrderInfo == null || callback == null) {
			return false;
		}
		ORDERS.add(strOrderInfo);
		String answer;
		if (answerPaid) {
			answer = "resultStatus={9000};memo={};result={" + strOrderInfo + "}";
		} else {
			answer = "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		callback.sendMessage(callback.obtainMessage(myWhat, answer));
		return true;
	}
}
