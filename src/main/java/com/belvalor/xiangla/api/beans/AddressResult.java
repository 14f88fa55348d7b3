/*
 * Carries one delivery address read from the server and passes it between screens through a
 * Parcel. The Parcel constructor and writeToParcel must list the fields in the same order, since a
 * Parcel stores values without names; a new field has to be added to both at the same position.
 * Only the area ids have setters, so a picker can change province, city and district while the
 * other fields stay as received.
 */
package com.belvalor.xiangla.api.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 收货地址
 * <p>
 * state is the display name of province, city and district; checked marks the default address.
 * Parcelable, since screens pass it along as the "addressResult" extra.
 */
public class AddressResult extends ApiPacket implements Parcelable {
	private String addressId;
	private String receiver;// 收货人
	private String receiverPhoneNumber;
	private String state;// 省市区
	private String locality;// 详细地址
	private String postalCode;
	private String provinceId;
	private String cityId;
	private String districtId;
	private boolean checked;// 默认地址

	public AddressResult() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public AddressResult(Parcel in) {
		addressId = in.readString();
		receiver = in.readString();
		receiverPhoneNumber = in.readString();
		state = in.readString();
		locality = in.readString();
		postalCode = in.readString();
		provinceId = in.readString();
		cityId = in.readString();
		districtId = in.readString();
		// The boolean travels as an int: 1 for true and 0 for false; any value but 1 reads back as
		// false.
		checked = in.readInt() == 1;
	}

	public String getAddressId() {
		return addressId;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReceiverPhoneNumber() {
		return receiverPhoneNumber;
	}

	public String getState() {
		return state;
	}

	public String getLocality() {
		return locality;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * True once province, city and district have all been chosen.
	 */
	public boolean isAddressCorrect() {
		// TextUtils.isEmpty treats null and "" alike, so a chosen province and city with an empty
		// district id still gives false.
		return !TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(cityId)
				&& !TextUtils.isEmpty(districtId);
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(addressId);
		dest.writeString(receiver);
		dest.writeString(receiverPhoneNumber);
		dest.writeString(state);
		dest.writeString(locality);
		dest.writeString(postalCode);
		dest.writeString(provinceId);
		dest.writeString(cityId);
		dest.writeString(districtId);
		dest.writeInt(checked ? 1 : 0);
	}

	/**
	 * Android finds this static CREATOR field by name to rebuild the object from a Parcel, e.g.
	 * when a screen reads the extra.
	 */
	public static final Parcelable.Creator<AddressResult> CREATOR = new Parcelable.Creator<AddressResult>() {
		@Override
		public AddressResult createFromParcel(Parcel in) {
			return new AddressResult(in);
		}

		@Override
		public AddressResult[] newArray(int size) {
			return new AddressResult[size];
		}
	};
}
