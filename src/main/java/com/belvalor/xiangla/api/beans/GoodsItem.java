/*
 * Pairs a goods id with a quantity so the pair can cross screens as a Parcelable. The Parcel
 * constructor must read the two values in the order writeToParcel writes them: the string first,
 * then the int.
 */
package com.belvalor.xiangla.api.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品及购买数量; passed between screens as a Parcelable.
 */
public class GoodsItem extends ApiPacket implements Parcelable {
	private String goodsId;
	private int quantity;

	public GoodsItem() {
	}

	public GoodsItem(Parcel in) {
		goodsId = in.readString();
		quantity = in.readInt();
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goodsId);
		dest.writeInt(quantity);
	}

	/**
	 * The platform finds this public static field by its name to rebuild instances, so it must
	 * stay named CREATOR.
	 */
	public static final Parcelable.Creator<GoodsItem> CREATOR = new Parcelable.Creator<GoodsItem>() {
		@Override
		public GoodsItem createFromParcel(Parcel in) {
			return new GoodsItem(in);
		}

		@Override
		public GoodsItem[] newArray(int size) {
			return new GoodsItem[size];
		}
	};
}
