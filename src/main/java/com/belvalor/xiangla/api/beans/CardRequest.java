/*
 * Holds the card fields sent when adding, changing or deleting a card. All four are write-only and
 * unchecked, so any field left unset stays null.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 亲情号码(卡片)请求: 添加, 修改, 删除
 */
public class CardRequest extends ApiRequest {
	private String cardId;
	private String cardPassword;
	private String cardName;
	private String bindingNumber;

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setCardPassword(String cardPassword) {
		this.cardPassword = cardPassword;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public void setBindingNumber(String bindingNumber) {
		this.bindingNumber = bindingNumber;
	}
}
