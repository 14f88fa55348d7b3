/*
 * One text card as received, extended with two local-only fields. Most fields are read-only, while
 * the vote counts, type and favorite have setters.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 文字卡片
 * type (the list it was fetched for) and favorite are kept locally as table columns.
 */
public class GetTextItemInfo extends ApiPacket {
	private String ID;
	private int functionType;
	private String content;
	private String thumbPicURL;
	private String HDPicURL;
	private String webURL;
	/**
	 * raiseNumber and treadNumber are the two vote totals. Their setters let a caller update them
	 * in place.
	 */
	private int raiseNumber;// 赞
	private int treadNumber;// 踩
	private String releseDate;
	private String userName;
	/**
	 * Zero until setType is called, because the reply does not supply it.
	 */
	private int type;
	/**
	 * False until setFavorite is called; like type, it is kept in the local table.
	 */
	private boolean favorite;

	public String getID() {
		return ID;
	}

	public int getFunctionType() {
		return functionType;
	}

	public String getContent() {
		return content;
	}

	public String getThumbPicURL() {
		return thumbPicURL;
	}

	public String getHDPicURL() {
		return HDPicURL;
	}

	public String getWebURL() {
		return webURL;
	}

	public int getRaiseNumber() {
		return raiseNumber;
	}

	public void setRaiseNumber(int raiseNumber) {
		this.raiseNumber = raiseNumber;
	}

	public int getTreadNumber() {
		return treadNumber;
	}

	public void setTreadNumber(int treadNumber) {
		this.treadNumber = treadNumber;
	}

	public String getReleseDate() {
		return releseDate;
	}

	public String getUserName() {
		return userName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
