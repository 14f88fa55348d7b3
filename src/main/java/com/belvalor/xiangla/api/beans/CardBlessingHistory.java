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
	private int total;
	private ArrayList<Blessing> blessingList;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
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

	public String getCardUrl() {
		return cardUrl;
	}

	public void setCardUrl(String cardUrl) {
		this.cardUrl = cardUrl;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<Blessing> getBlessingList() {
		return blessingList;
	}

	public void setBlessingList(ArrayList<Blessing> blessingList) {
		this.blessingList = blessingList;
	}
}
