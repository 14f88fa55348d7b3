/*
 * Reads every row of the external MediaStore images table into Image objects and groups them into
 * Bucket objects, one per folder. The folder of each image is found by StringUtils.getBucketPath
 * from its data path and display name, and a Hashtable keyed by that path collects the images of
 * each folder. The static imageList is emptied and refilled on each call, then walked to build the
 * buckets. The returned list is a new list whose order follows the Hashtable's iteration, not the
 * media rows.
 */
package com.belvalor.xiangla.pintu;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageManager {

	/**
	 * Holds the images read by the most recent loadAllBucketList call; its contents are only
	 * current once that call has returned.
	 */
	private static List<Image> imageList = new ArrayList<Image>();

	public static List<Bucket> bucketList = new ArrayList<Bucket>();

	public static List<Bucket> loadAllBucketList(Context context) {
		List<Bucket> tempBucketList = new ArrayList<Bucket>();
		// The list is static: without this, every call would add all images again.
		imageList.clear();

		// A null projection, selection and sort order ask for all columns of all rows in the
		// provider's default order.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		// No media store (or no permission) gives a null cursor: no buckets.
		if (cursor == null) return tempBucketList;

		// Column indexes are looked up once by name, so the loop below reads each row by position.
		int media_id = cursor.getColumnIndex("_id");
		int media_data = cursor.getColumnIndex("_data");
		int media_size = cursor.getColumnIndex("_size");
		int media_displayName = cursor.getColumnIndex("_display_name");
		int media_mineType = cursor.getColumnIndex("mime_type");
		int media_title = cursor.getColumnIndex("title");
		int media_dateAdded = cursor.getColumnIndex("date_added");
		int media_dateModified = cursor.getColumnIndex("date_modified");
		int media_description = cursor.getColumnIndex("description");
		int media_picasaId = cursor.getColumnIndex("picasa_id");
		int media_isprivate = cursor.getColumnIndex("isprivate");
		int media_latitude = cursor.getColumnIndex("latitude");
		int media_longitude = cursor.getColumnIndex("longitude");
		int media_datetaken = cursor.getColumnIndex("datetaken");
		int media_orientation = cursor.getColumnIndex("orientation");
		int media_mini_thumb_magic = cursor.getColumnIndex("mini_thumb_magic");
		int media_bucketId = cursor.getColumnIndex("bucket_id");
		int media_bucketDisplayName = cursor
				.getColumnIndex("bucket_display_name");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Image image = new Image();
				image.setId(cursor.getInt(media_id));
				image.setData(cursor.getString(media_data));
				image.setSize(cursor.getInt(media_size));
				image.setDisplayName(cursor.getString(media_displayName));
				image.setMimeType(cursor.getString(media_mineType));
				image.setTitle(cursor.getString(media_title));
				image.setDateAdded(cursor.getLong(media_dateAdded));
				image.setDateModified(cursor.getLong(media_dateModified));
				image.setDescription(cursor.getString(media_description));
				image.setPicasaId(cursor.getString(media_picasaId));
				image.setIsPrivate(cursor.getInt(media_isprivate));
				image.setLatitude(cursor.getFloat(media_latitude));
				image.setLongitude(cursor.getFloat(media_longitude));
				image.setDatetaken(cursor.getLong(media_datetaken));
				image.setOrientation(cursor.getInt(media_orientation));
				image.setMiniThumbMagic(cursor.getInt(media_mini_thumb_magic));
				image.setBucketId(cursor.getString(media_bucketId));
				image.setBucketDisplayName(cursor
						.getString(media_bucketDisplayName));

				imageList.add(image);
			}
			cursor.close();
		}

		// Keys are folder paths, so each distinct folder gets one Bucket; for example, data
		// "/sdcard/DCIM/a.jpg" with display name "a.jpg" gives key "/sdcard/DCIM/", and
		// "/sdcard/DCIM/b.jpg" then joins that same bucket.
		Hashtable<String, Bucket> tempBucketSet = new Hashtable<String, Bucket>();

		for (int i = 0; i < imageList.size(); i++) {
			// If getBucketPath returns null, Hashtable.get throws NullPointerException; the catch
			// drops only that image and the loop goes on with the next one.
			try {
				Image tempImage = imageList.get(i);

				Bucket tempBucket = tempBucketSet.get(StringUtils
						.getBucketPath(tempImage.getData(),
								tempImage.getDisplayName()));
				if (tempBucket != null) {
					tempBucket.addImages(tempImage);
				} else {
					Bucket newBucket = new Bucket();
					// A bucket takes its name from the first image seen in that folder.
					newBucket.setName(tempImage.getBucketDisplayName());
					newBucket.setPath(StringUtils.getBucketPath(
							tempImage.getData(), tempImage.getDisplayName()));
					newBucket.addImages(tempImage);

					tempBucketSet.put(
							StringUtils.getBucketPath(tempImage.getData(),
									tempImage.getDisplayName()), newBucket);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Hashtable gives no ordering guarantee, so callers can't rely on bucket order.
		for (Iterator iter = tempBucketSet.entrySet().iterator(); iter
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			tempBucketList.add((Bucket) entry.getValue());
		}
		return tempBucketList;
	}
}
