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
	private int raiseNumber;// 赞
	private int treadNumber;// 踩
	private String releseDate;
	private String userName;
	private int type;
	private boolean favorite;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public int getFunctionType() {
		return functionType;
	}

	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumbPicURL() {
		return thumbPicURL;
	}

	public void setThumbPicURL(String thumbPicURL) {
		this.thumbPicURL = thumbPicURL;
	}

	public String getHDPicURL() {
		return HDPicURL;
	}

	public void setHDPicURL(String HDPicURL) {
		this.HDPicURL = HDPicURL;
	}

	public String getWebURL() {
		return webURL;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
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

	public void setReleseDate(String releseDate) {
		this.releseDate = releseDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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
