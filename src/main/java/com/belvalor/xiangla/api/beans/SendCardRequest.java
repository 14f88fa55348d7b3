/*
 * Carries everything needed to send a card: card and template IDs, binding number, blessing text
 * and media URLs, local files, a signature and a send time. It extends ApiRequest and overrides
 * its sign accessors to use a transient field here. It is Parcelable, so a filled request can pass
 * between Android components, and the Parcel constructor and writeToParcel must keep the same
 * field order. Files cross the parcel as path strings and are rebuilt as File objects; picturePath
 * and recordPath are not written to the parcel, so they come back null.
 */
package com.belvalor.xiangla.api.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送卡片请求
 * 
 * 
 */
public class SendCardRequest extends ApiRequest implements Parcelable {

	/**
	 * 贺卡 卡片Id
	 */
	private String cardId;
	/**
	 * 卡片类型
	 */
	private String cardType;
	/**
	 * 绑定的号码
	 */
	private String bindingNumber;
	/**
	 * 卡片的名字
	 */
	private String cardName;
	/**
	 * 祝福语的头
	 */
	private String blessingName;
	/**
	 * 祝福语字体
	 */
	private String blessingMessage;
	/**
	 * 祝福图片网址
	 */
	private String blessingPicture;
	/**
	 * 祝福语语音网址
	 */
	private String blessingAudio;
	/**
	 * 祝福语视频网址
	 */
	private String blessingVideo;
	/**
	 * 模板Id
	 */
	private String templateId;
	/**
	 * 文件
	 */
	private transient List<File> files;
	/**
	 * 本地图片路径, 录音路径 (the card editor's files; transient, so they are not sent)
	 */
	private transient String picturePath;
	private transient String recordPath;
	/**
	 * 签名
	 */
	private transient String sign;
	/**
	 * 卡片发送时间（预发布）
	 */
	private String sendTime;

	/**
	 * Mirrors writeToParcel: ten strings, then the file-path list, then sign and sendTime. For
	 * example, two written paths come back as a two-element files list, while a null files list
	 * was written as empty and returns as an empty list, not null.
	 */
	public SendCardRequest(Parcel in) {
		cardId = in.readString();
		cardType = in.readString();
		bindingNumber = in.readString();
		cardName = in.readString();
		blessingName = in.readString();
		blessingMessage = in.readString();
		blessingPicture = in.readString();
		blessingAudio = in.readString();
		blessingVideo = in.readString();
		templateId = in.readString();
		files = new ArrayList<File>();
		ArrayList<String> fileStrs = new ArrayList<String>();
		// The list holds the plain path Strings written by writeToParcel; the loop below turns
		// each one into a File.
		in.readList(fileStrs, File.class.getClassLoader());
		for (String fStr : fileStrs) {
			files.add(new File(fStr));
		}
		sign = in.readString();
		sendTime = in.readString();
	}

	/**
	 * Empty request for callers to fill through the setters; files stays null until it is set.
	 */
	public SendCardRequest() {
	}

	@Override
	public String getSign() {
		return sign;
	}

	@Override
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this request.
	 */
	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getRecordPath() {
		return recordPath;
	}

	public void setRecordPath(String recordPath) {
		this.recordPath = recordPath;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBindingNumber() {
		return bindingNumber;
	}

	public void setBindingNumber(String bindingNumber) {
		this.bindingNumber = bindingNumber;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getBlessingName() {
		return blessingName;
	}

	public void setBlessingName(String blessingName) {
		this.blessingName = blessingName;
	}

	public String getBlessingMessage() {
		return blessingMessage;
	}

	public void setBlessingMessage(String blessingMessage) {
		this.blessingMessage = blessingMessage;
	}

	public String getBlessingPicture() {
		return blessingPicture;
	}

	public void setBlessingPicture(String blessingPicture) {
		this.blessingPicture = blessingPicture;
	}

	public String getBlessingAudio() {
		return blessingAudio;
	}

	public void setBlessingAudio(String blessingAudio) {
		this.blessingAudio = blessingAudio;
	}

	public String getBlessingVideo() {
		return blessingVideo;
	}

	public void setBlessingVideo(String blessingVideo) {
		this.blessingVideo = blessingVideo;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardId);
		dest.writeString(cardType);
		dest.writeString(bindingNumber);
		dest.writeString(cardName);
		dest.writeString(blessingName);
		dest.writeString(blessingMessage);
		dest.writeString(blessingPicture);
		dest.writeString(blessingAudio);
		dest.writeString(blessingVideo);
		dest.writeString(templateId);
		// Files are flattened to path strings with File.toString; a null list still writes an
		// empty list, so the reader always finds one.
		ArrayList<String> fileStrs = new ArrayList<String>();
		if (files != null) {
			for (File f : files) {
				fileStrs.add(f.toString());
			}
		}
		dest.writeList(fileStrs);
		dest.writeString(sign);
		dest.writeString(sendTime);
	}

	public static final Parcelable.Creator<SendCardRequest> CREATOR = new Parcelable.Creator<SendCardRequest>() {
		@Override
		public SendCardRequest createFromParcel(Parcel in) {
			return new SendCardRequest(in);
		}

		@Override
		public SendCardRequest[] newArray(int size) {
			return new SendCardRequest[size];
		}
	};
}
