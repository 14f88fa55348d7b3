/*
 * Holds one blessing record (IDs, URLs, picture references and time strings) exchanged with the
 * API as a JSON-capable ApiPacket. It can pass between Android components as a Parcelable, so the
 * Parcel constructor and writeToParcel must handle the seven strings in the same order. Blessings
 * sort by createdTime with the newest first, through compareTo.
 */
package com.belvalor.xiangla.api.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalor.xiangla.Session;

import java.util.Date;

public class Blessing extends ApiPacket implements Parcelable,
        Comparable<Blessing> {
    private String createdTime;// 创建时间
    private String blessingId;// 祝福Id(作为视频或者是音频的唯一Id)
    private String blessingUrl;// 祝福Url(作为视频或者是音频的URL)
    private String previewPicture; // 祝福图片Id(作为祝福的预览图)
    private String detailedPicture; // 详情图片(作为祝福的详情图)
    private String timestamp;// 时间戳
    private String recordUrl;// URL

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * place but not the other shifts every later value into the wrong field.
     */
    public Blessing(Parcel in) {
        createdTime = in.readString();
        blessingId = in.readString();
        blessingUrl = in.readString();
        previewPicture = in.readString();
        detailedPicture = in.readString();
        timestamp = in.readString();
        recordUrl = in.readString();

    }

    /**
     * No-argument constructor that leaves every field null until the setters fill them.
     */
    public Blessing() {
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createdTime);
        dest.writeString(blessingId);
        dest.writeString(blessingUrl);
        dest.writeString(previewPicture);
        dest.writeString(detailedPicture);
        dest.writeString(timestamp);
        dest.writeString(recordUrl);

    }

    /**
     * Used by the Android framework to rebuild Blessing instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Blessing> CREATOR = new Parcelable.Creator<Blessing>() {
        @Override
        public Blessing createFromParcel(Parcel in) {
            return new Blessing(in);
        }

        @Override
        public Blessing[] newArray(int size) {
            return new Blessing[size];
        }
    };

    @Override
    public int compareTo(Blessing another) {
        // A null other counts as equal. A missing time sorts after every set time, and two missing
        // times count as equal.
        if (another == null || TextUtils.isEmpty(createdTime)
                || TextUtils.isEmpty(another.createdTime))
            return another == null ? 0 : (TextUtils.isEmpty(createdTime) ? 1 : 0)
                    - (TextUtils.isEmpty(another.createdTime) ? 1 : 0);
        // Both times go through Session's parser; if either parse fails or gives a null Date, the
        // exception is caught below. For example, when this blessing's time is later than the
        // other's, the result is negative and this one sorts first.
        try {
            Date time = Session.getInstance().parse2Date(createdTime);
            Date otherTime = Session.getInstance().parse2Date(
                    another.createdTime);
            // A later time sorts first; equal times count as equal.
            return otherTime.compareTo(time);
        } catch (Exception e) {
            // An unparseable time ties with the other blessing rather than passing an error to the
            // caller.
            return 0;
        }
    }
}
