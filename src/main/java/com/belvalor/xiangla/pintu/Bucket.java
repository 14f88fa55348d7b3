/*
 * Holds a folder's name and path plus a list that callers fill one image at a time through
 * addImages.
 */
package com.belvalor.xiangla.pintu;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture folder: its name (the media store's bucket name), its path and the images in it, in
 * the order they were added.
 */
public class Bucket {

	private String name;
	private String path;
	private List<Image> images = new ArrayList<Image>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The field itself is returned, so a caller's changes change the bucket; BucketListActivity
	 * reads its size as the picture count.
	 */
	public List<Image> getImages() {
		return images;
	}

	public void addImages(Image image) {
		images.add(image);
	}
}
