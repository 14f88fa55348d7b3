/*
 * A plain holder with one field per media store column. ImageManager fills it through setters, and
 * only the file path, the display name and the bucket display name have getters for other code to
 * read.
 */
package com.belvalor.xiangla.pintu;

/**
 * One picture row of the media store (MediaStore.Images.Media columns), as ImageManager reads it.
 */
public class Image {

	/**
	 * The row's _ID column.
	 */
	private int id;
	/**
	 * The DATA column, which holds the picture's file path.
	 */
	private String data;
	/**
	 * The SIZE column, which the media store gives in bytes, held as an int.
	 */
	private int size;
	private String displayName;
	private String mimeType;
	private String title;
	/**
	 * These are longs because the media store's DATE_ADDED and DATE_MODIFIED columns count seconds
	 * since the epoch, while DATE_TAKEN counts milliseconds.
	 */
	private long dateAdded;
	private long dateModified;
	private String description;
	private String picasaId;
	/**
	 * The IS_PRIVATE column, held as an int flag.
	 */
	private int isPrivate;
	private float latitude;
	private float longitude;
	private long datetaken;
	/**
	 * The ORIENTATION column, which gives the picture's rotation in degrees.
	 */
	private int orientation;
	private int miniThumbMagic;
	/**
	 * The BUCKET_ID column. Pictures with the same value share a folder, and bucketDisplayName is
	 * that folder's name.
	 */
	private String bucketId;
	private String bucketDisplayName;

	public void setId(int id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPicasaId(String picasaId) {
		this.picasaId = picasaId;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setDatetaken(long datetaken) {
		this.datetaken = datetaken;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setMiniThumbMagic(int miniThumbMagic) {
		this.miniThumbMagic = miniThumbMagic;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketDisplayName() {
		return bucketDisplayName;
	}

	public void setBucketDisplayName(String bucketDisplayName) {
		this.bucketDisplayName = bucketDisplayName;
	}
}
