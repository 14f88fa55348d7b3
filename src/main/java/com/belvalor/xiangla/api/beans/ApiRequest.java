/*
 * Base of every request packet, holding the method name, session id and sign that all calls share.
 * Each field is a plain get/set pair with no checks, so null or empty values pass through
 * unchanged.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 接口请求基类
 * <p>
 * methodName names the server method and selects the response type in ResponseTypeProvider.
 * sessionId is filled by Requester from the stored login when the request has none. Equality stays
 * identity, so the pending-request queues only match the very same request object.
 */
public class ApiRequest extends ApiPacket {
	private String methodName;// 接口方法名
	private String sessionId;// 登录后的会话Id
	/**
	 * Stored exactly as given; nothing in this class computes or checks it.
	 */
	private String sign;// 签名

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
