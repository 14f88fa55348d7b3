/*
 * Server reply after a card is sent: the card's ID and URL, plus the blessing's ID, URL, time
 * string and its preview and detail pictures. All are stored as plain strings with only getters
 * and setters.
 */
package com.belvalor.xiangla.api.beans;

public class SendCardResult extends ApiPacket {
	/**
	 * 卡片Id
	 */
	private String cardId;
	/**
	 * 卡片Url
	 */
	private String cardUrl;
	/**
	 * 祝福Id(作为视频或者是音频的Id)
	 */
	private String blessingId;
	/**
	 * 祝福Url(作为视频或者是音频的Url)
	 */
	private String blessingUrl;
	
	/**
	 * 图片时间戳
	 */
	private String createdTime;
	
	/**
	 * 图片预览(作为祝福的预览图)
	 */
	private String previewPicture;
	
	/**
	 * 图片详情(作为祝福的详情图)
	 */
	private String detailedPicture;
	
	
	/**
	 * The accessors hold no logic; the blessing fields share names with those in Blessing, but
	 * this class does no conversion between the two.
	 */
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
	public String getBlessingId() {
		return blessingId;
	}
	public void setBlessingId(String blessingId) {
		this.blessingId = blessingId;
	}
	public String getBlessingUrl() {
		return blessingUrl;
	}
	public void setBlessingUrl(String blessingUrl) {
		this.blessingUrl = blessingUrl;
	}
	/**
	 * Kept as the raw time string, unparsed.
	 */
	public String getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public String getPreviewPicture() {
		return previewPicture;
	}
	public void setPreviewPicture(String previewPicture) {
		this.previewPicture = previewPicture;
	}
	public String getDetailedPicture() {
		return detailedPicture;
	}
	public void setDetailedPicture(String detailedPicture) {
		this.detailedPicture = detailedPicture;
	}
	
	
}
