package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's open SDK request base class (old libammsdk). Only the member the app sets.
 */
public abstract class BaseReq {

	/** Set by the caller to recognise the answer to this request. */
	public String transaction;
}
