/*
 * One card entry that can be serialized and sorted newest first. All fields are strings with plain
 * accessors and no checks.
 */
package com.belvalor.xiangla.api.beans;

import java.io.Serializable;

/**
 * 卡片 (想啦卡或联系人)
 * <p>
 * cardType "1" is a bound card, "2" a contact sent to; disable "1" means it was removed. Sorted by
 * updateTime, newest first ("yyyy-MM-dd HH:mm:ss" strings compare in time order).
 */
public class CardItem extends ApiPacket implements Serializable, Comparable<CardItem> {
	/**
	 * Fixed version id for Java serialization; change it only when the field set changes in an
	 * incompatible way.
	 */
	private static final long serialVersionUID = 1L;

	private String cardId;
	private String cardUrl;
	private String cardType;
	private String cardName;
	private String bindingNumber;// 绑定的号码
	private String disable;
	private String updateTime;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardUrl() {
		return cardUrl;
	}

	public void setCardUrl(String cardUrl) {
		this.cardUrl = cardUrl;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getBindingNumber() {
		return bindingNumber;
	}

	public void setBindingNumber(String bindingNumber) {
		this.bindingNumber = bindingNumber;
	}

	public String getDisable() {
		return disable;
	}

	public void setDisable(String disable) {
		this.disable = disable;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public int compareTo(CardItem another) {
		String time = updateTime == null ? "" : updateTime;
		String otherTime = another.updateTime == null ? "" : another.updateTime;
		return otherTime.compareTo(time);
	}
}
