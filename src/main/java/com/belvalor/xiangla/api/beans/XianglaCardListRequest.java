/*
 * Card-list request with the same type constants and last-update field as CarListRequest, but it
 * extends ApiRequest instead of PageableRequest.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 贺卡清单列表请求
 * 
 */
public class XianglaCardListRequest extends ApiRequest {
	/**
	 * 实物清单
	 */
	public static final int SHIWU_CARD = 1;
	/**
	 * 电子格式清单
	 */
	public static final int DIANZI_CARD = 2;
	/**
	 * Stays 0 unless set to SHIWU_CARD (1) or DIANZI_CARD (2).
	 */
	private int cardType;
	private String lastUpdateTime;// 最近修改时间

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * 设置最近修改时间
	 * 
	 * @param lastModifyTime
	 */
	public void setLastUpdateTime(String lastModifyTime) {
		this.lastUpdateTime = lastModifyTime;
	}
}
