/*
 * Blessing template holding its background picture and the photo and text slots laid on it. The
 * Parcel constructor and writeToParcel must keep the same field order, with the elements list
 * written last through Element's own Parcelable methods. Equality and hash use only templateId, so
 * two copies with different names or elements still match in sets and maps. Each Element turns its
 * stored position strings into scaled rectangles for drawing.
 */
package com.belvalor.xiangla.api.beans;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 祝福模板
 * <p>
 * detailedPicture is the card background and each Element a photo slot and/or a text field on it.
 * Equal when the templateId is equal. Parcelable, since it is passed as the "template" extra.
 */
public class Template extends ApiPacket implements Parcelable {
	private String templateId;
	private String templateName;
	private String previewPicture;// 预览图
	private String detailedPicture;// 详情图(背景)
	private String topicId;
	/**
	 * The template counts as withdrawn when this is 1. isDisable tests exactly that value, while
	 * getDisable returns the raw int.
	 */
	private int disable;
	private String updatedTime;
	private List<Element> elements;

	public Template() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Template(Parcel in) {
		templateId = in.readString();
		templateName = in.readString();
		previewPicture = in.readString();
		detailedPicture = in.readString();
		topicId = in.readString();
		disable = in.readInt();
		updatedTime = in.readString();
		// A fresh list is created first because readTypedList fills an existing list rather than
		// returning one.
		elements = new ArrayList<Element>();
		in.readTypedList(elements, Element.CREATOR);
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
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

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public int getDisable() {
		return disable;
	}

	public void setDisable(int disable) {
		this.disable = disable;
	}

	public boolean isDisable() {
		return disable == 1;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> elements) {
		this.elements = elements;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals, where two null ids are equal.
		return templateId == null ? 0 : templateId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
		// Template.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Template other = (Template) obj;
		// For example, two templates with the same id but different names are equal, while a
		// template with a null id never equals one with a non-null id.
		return templateId == null ? other.templateId == null : templateId.equals(other.templateId);
	}

	@Override
	public int describeContents() {
		// Returns 0 because nothing here holds file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(templateId);
		dest.writeString(templateName);
		dest.writeString(previewPicture);
		dest.writeString(detailedPicture);
		dest.writeString(topicId);
		dest.writeInt(disable);
		dest.writeString(updatedTime);
		// The elements are written as a typed list and read back through Element.CREATOR in the
		// constructor.
		dest.writeTypedList(elements);
	}

	/**
	 * The platform finds this field by its exact name when unparcelling a Template.
	 */
	public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>() {
		@Override
		public Template createFromParcel(Parcel in) {
			return new Template(in);
		}

		@Override
		public Template[] newArray(int size) {
			return new Template[size];
		}
	};

	/**
	 * 模板元素: a photo slot (picture at picturePos) and/or a text field (text at textPos).
	 * <p>
	 * Positions are "left,top,right,bottom" in pixels of the template's detailed picture;
	 * textColor is "#RRGGBB".
	 */
	public static class Element implements Parcelable {
		private String elementId;
		private String picture;// 照片位的图片
		private String picturePos;
		private String text;
		/**
		 * textSize, textStyle and textLimit are ints with no range check here; each is 0 when
		 * unset.
		 */
		private int textSize;
		private String textColor;
		private int textStyle;
		private String textPos;
		private int textLimit;// 字数限制
		private String updatedTime;
		private String templateId;

		public Element() {
		}

		/**
		 * Reads eleven values in the exact order writeToParcel writes them; reordering either side
		 * shifts every later field.
		 */
		public Element(Parcel in) {
			elementId = in.readString();
			picture = in.readString();
			picturePos = in.readString();
			text = in.readString();
			textSize = in.readInt();
			textColor = in.readString();
			textStyle = in.readInt();
			textPos = in.readString();
			textLimit = in.readInt();
			updatedTime = in.readString();
			templateId = in.readString();
		}

		public String getElementId() {
			return elementId;
		}

		public void setElementId(String elementId) {
			this.elementId = elementId;
		}

		public String getPicture() {
			return picture;
		}

		public void setPicture(String picture) {
			this.picture = picture;
		}

		public String getPicturePos() {
			return picturePos;
		}

		public void setPicturePos(String picturePos) {
			this.picturePos = picturePos;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getTextSize() {
			return textSize;
		}

		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		public String getTextColor() {
			return textColor;
		}

		public void setTextColor(String textColor) {
			this.textColor = textColor;
		}

		public int getTextStyle() {
			return textStyle;
		}

		public void setTextStyle(int textStyle) {
			this.textStyle = textStyle;
		}

		public String getTextPos() {
			return textPos;
		}

		public void setTextPos(String textPos) {
			this.textPos = textPos;
		}

		public int getTextLimit() {
			return textLimit;
		}

		public void setTextLimit(int textLimit) {
			this.textLimit = textLimit;
		}

		public String getUpdatedTime() {
			return updatedTime;
		}

		public void setUpdatedTime(String updatedTime) {
			this.updatedTime = updatedTime;
		}

		public String getTemplateId() {
			return templateId;
		}

		public void setTemplateId(String templateId) {
			this.templateId = templateId;
		}

		public boolean hasPicture() {
			// A null or empty position means there is no photo slot. Call getPictureRect only when
			// this returns true, because toRect throws on a null or empty position.
			return !TextUtils.isEmpty(picturePos);
		}

		public boolean hasText() {
			// The same rule holds for the text slot: call getTextRect only when this returns true.
			return !TextUtils.isEmpty(textPos);
		}

		/**
		 * The photo slot scaled from template pixels to view pixels.
		 */
		public RectF getPictureRect(float rateX, float rateY) {
			return toRect(picturePos, rateX, rateY);
		}

		/**
		 * The text field scaled from template pixels to view pixels.
		 */
		public RectF getTextRect(float rateX, float rateY) {
			return toRect(textPos, rateX, rateY);
		}

		private static RectF toRect(String pos, float rateX, float rateY) {
			// Splits on commas and trims each part, so spaces around the numbers are allowed.
			// Parts beyond the fourth are ignored. Fewer than four parts throws
			// ArrayIndexOutOfBoundsException, and a part that is not a number throws
			// NumberFormatException.
			String[] parts = pos.split(",");
			// x values scale by rateX and y values by rateY. For example, "10, 20, 110, 70" with
			// rateX 2 and rateY 0.5 gives left 20, top 10, right 220 and bottom 35.
			return new RectF(Float.parseFloat(parts[0].trim()) * rateX,
					Float.parseFloat(parts[1].trim()) * rateY,
					Float.parseFloat(parts[2].trim()) * rateX,
					Float.parseFloat(parts[3].trim()) * rateY);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This order is the contract that the Parcel constructor above must follow.
			dest.writeString(elementId);
			dest.writeString(picture);
			dest.writeString(picturePos);
			dest.writeString(text);
			dest.writeInt(textSize);
			dest.writeString(textColor);
			dest.writeInt(textStyle);
			dest.writeString(textPos);
			dest.writeInt(textLimit);
			dest.writeString(updatedTime);
			dest.writeString(templateId);
		}

		/**
		 * Used by Template's readTypedList to rebuild each element.
		 */
		public static final Parcelable.Creator<Element> CREATOR = new Parcelable.Creator<Element>() {
			@Override
			public Element createFromParcel(Parcel in) {
				return new Element(in);
			}

			@Override
			public Element[] newArray(int size) {
				return new Element[size];
			}
		};
	}
}
