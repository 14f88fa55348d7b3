/*
 * Names the one blessing to delete and the card it belongs to; both fields are write-only.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 删除卡片的一条祝福
 */
public class CardDeleteRequest extends ApiRequest {
	private String blessingId;
	private String cardId;

	public void setBlessingId(String blessingId) {
		this.blessingId = blessingId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
}
