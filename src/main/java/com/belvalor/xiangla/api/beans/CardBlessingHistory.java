/*
 * Read-only blessing history of one card: the card's id, name, bound number and picture, plus its
 * blessings.
 */
package com.belvalor.xiangla.api.beans;

import java.util.ArrayList;

/**
 * 一张卡片的祝福记录: total counts all its blessings, blessingList holds those returned.
 */
public class CardBlessingHistory extends ApiPacket {
	private String cardId;
	private String cardName;
	private String bindingNumber;
	private String cardUrl;
	/**
	 * total can be larger than blessingList's size, so take the full count from total rather than
	 * from the list.
	 */
	private int total;
	private ArrayList<Blessing> blessingList;

	public String getCardId() {
		return cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public String getBindingNumber() {
		return bindingNumber;
	}

	public String getCardUrl() {
		return cardUrl;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<Blessing> getBlessingList() {
		return blessingList;
	}
}
