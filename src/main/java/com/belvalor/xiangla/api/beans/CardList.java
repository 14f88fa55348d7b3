/*
 * Read-only card list reply, together with the time the reply gives for the most recent change.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

/**
 * 卡片列表
 */
public class CardList extends ApiPacket {
	private List<CardItem> cardList;
	private String lastUpdateTime;// 最近修改时间

	public List<CardItem> getCardList() {
		return cardList;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
}
