package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's (com.tencent.tauth) error report.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
