/*
 * Stores outgoing card send requests in the "sendCardRequests" table, one row per request sign.
 * The constructor creates the table on a connection of its own and closes it. The public
 * update(request), query() and delete(sign) each open and close their own connection. update(db,
 * request) and query(db) run on a connection the caller passes in and do not close it.
 * SendCardRequestBuilder converts between rows and requests, and stores the request's file list as
 * one comma-joined string of paths.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvalor.xiangla.api.beans.SendCardRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendCardRequestDatabase extends DBBase {

	private static final String TABLE_NAME = "sendCardRequests";
	private SendCardRequestBuilder builder = new SendCardRequestBuilder();

	public SendCardRequestDatabase(Context c) {
		super(c);
		SQLiteDatabase db = getDB();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (" + "sign VARCHAR," + "cardId VARCHAR, "
				+ "cardType VARCHAR, " + "bindingNumber VARCHAR,"
				+ "cardName VARCHAR, " + "blessingName INTEGER,"
				+ "blessingMessage VARCHAR," + "blessingPicture VARCHAR,"
				+ "blessingAudio VARCHAR," + "blessingVideo VARCHAR,"
				+ "templateId VARCHAR, " + "files VARCHAR,"
				+ "sendTime VARCHAR," + "_id INTEGER PRIMARY KEY AUTOINCREMENT)"
				+ ";");
		db.close();
	}

	/**
	 * Upserts by sign. Returns 1 when a new row was inserted and -1 when the insert failed. It
	 * also returns -1 when an existing row with that sign was updated.
	 */
	int update(SQLiteDatabase db, SendCardRequest sendCardRequtst) {
		int result = 0;
		ContentValues values = builder.deconstruct(sendCardRequtst);
		String whereClause = "sign=? ";
		String[] whereArgs = { sendCardRequtst.getSign() };
		int cnt = db.update(TABLE_NAME, values, whereClause, whereArgs);
		if (cnt == 0) {
			long id = db.insert(TABLE_NAME, null, values);
			result = id == -1 ? -1 : 1;
		} else {
			result = -1;
		}

		return result;
	}

	/**
	 * Opens and closes its own connection. It returns -1 when opening the database or the write
	 * throws; the exception is printed.
	 */
	public int update(SendCardRequest sendCardRequtst) {
		int result = -1;
		SQLiteDatabase db = null;
		try {
			db = getDB();
			result = update(db, sendCardRequtst);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * get all send card requests in local database
	 * 
	 * @return list of requests, or null if reading failed
	 */
	public List<SendCardRequest> query() {
		List<SendCardRequest> requests = null;
		SQLiteDatabase db = null;
		try {
			// Any failure while reading is printed, and null is returned in place of a list.
			db = getDB(true);
			requests = query(db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return requests;
	}

	/**
	 * get all send card requests in local database
	 * 
	 * @param db
	 *            the database object
	 * @return list of requests
	 */
	public List<SendCardRequest> query(SQLiteDatabase db) {
		ArrayList<SendCardRequest> request = new ArrayList<SendCardRequest>();
		String[] columns = { "sign", "cardId", "cardType", "bindingNumber",
				"cardName", "blessingName", "blessingMessage",
				"blessingPicture", "blessingAudio", "blessingVideo",
				"templateId", "files", "sendTime" };
		// A null selection reads every row in no set order. With an empty table the list comes
		// back empty.
		final String where = null;
		Cursor cursor = db.query(TABLE_NAME, columns, where, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SendCardRequest sendCardRequest = builder.build(cursor);
				request.add(sendCardRequest);
				cursor.moveToNext();
			}
		}
		return request;
	}

	/**
	 * delete one send card request
	 * 
	 * @param sign
	 *            request sign
	 * @return int return 0 if success ,return -1 if failed
	 */
	public int delete(String sign) {
		String[] selectionArgs = { sign };
		int cnt = 0;
		// getDB is called before the try, so a failure to open the database reaches the caller. A
		// failure inside delete is swallowed, leaves cnt at 0 and is reported as -1.
		SQLiteDatabase db = getDB();
		try {
			cnt = db.delete(TABLE_NAME, "sign = ?", selectionArgs);
		} catch (Exception e) {

		} finally {
			db.close();
		}
		return cnt > 0 ? 0 : -1;
	}

	/**
	 * Maps between sendCardRequests rows and SendCardRequest. build and deconstruct are inverses,
	 * apart from how an empty file list is stored.
	 */
	public class SendCardRequestBuilder extends
			DatabaseBuilder<SendCardRequest> {

		@Override
		public SendCardRequest build(Cursor cursor) {
			String cardId = cursor.getString(cursor.getColumnIndex("cardId"));
			String cardType = cursor.getString(cursor
					.getColumnIndex("cardType"));
			String bindingNumber = cursor.getString(cursor
					.getColumnIndex("bindingNumber"));
			String cardName = cursor.getString(cursor
					.getColumnIndex("cardName"));
			String blessingName = cursor.getString(cursor
					.getColumnIndex("blessingName"));
			String blessingMessage = cursor.getString(cursor
					.getColumnIndex("blessingMessage"));
			String blessingPicture = cursor.getString(cursor
					.getColumnIndex("blessingPicture"));
			String blessingAudio = cursor.getString(cursor
					.getColumnIndex("blessingAudio"));
			String blessingVideo = cursor.getString(cursor
					.getColumnIndex("blessingVideo"));
			String templateId = cursor.getString(cursor
					.getColumnIndex("templateId"));
			String sign = cursor.getString(cursor.getColumnIndex("sign"));
			String files = cursor.getString(cursor.getColumnIndex("files"));
			String sendTime = cursor.getString(cursor
					.getColumnIndex("sendTime"));
			SendCardRequest r = new SendCardRequest();
			r.setCardId(cardId);
			r.setCardType(cardType);
			r.setBindingNumber(bindingNumber);
			r.setCardName(cardName);
			r.setBlessingName(blessingName);
			r.setBlessingMessage(blessingMessage);
			r.setBlessingPicture(blessingPicture);
			r.setBlessingAudio(blessingAudio);
			r.setBlessingVideo(blessingVideo);
			r.setTemplateId(templateId);
			r.setSign(sign);
			List<File> fileList = new ArrayList<File>();
			// A null or empty files column leaves the request's files unset rather than setting an
			// empty list. Otherwise "a.jpg,b.mp3" becomes two File objects, one per
			// comma-separated path.
			if (!TextUtils.isEmpty(files)) {
				String[] fileArray = files.split(",");
				for (String f : fileArray) {
					fileList.add(new File(f));
				}
				r.setFiles(fileList);
			}
			r.setSendTime(sendTime);
			return r;
		}

		@Override
		public ContentValues deconstruct(SendCardRequest t) {
			ContentValues values = new ContentValues();
			values.put("cardId", t.getCardId());
			values.put("cardType", t.getCardType());
			values.put("bindingNumber", t.getBindingNumber());
			values.put("cardName", t.getCardName());
			values.put("blessingName", t.getBlessingName());
			values.put("blessingMessage", t.getBlessingMessage());
			values.put("blessingPicture", t.getBlessingPicture());
			values.put("blessingAudio", t.getBlessingAudio());
			values.put("blessingVideo", t.getBlessingVideo());
			values.put("templateId", t.getTemplateId());
			values.put("sign", t.getSign());
			List<File> files = t.getFiles();
			// With no files the column is left out of the values. An update then keeps the row's
			// old files value, while an insert stores NULL.
			if (files != null && files.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (File f : files) {
					builder.append(f.toString()).append(",");
				}
				// Removes the trailing comma, so the paths [a.jpg, b.mp3] are stored as
				// "a.jpg,b.mp3".
				builder.deleteCharAt(builder.length() - 1);
				values.put("files", builder.toString());
			}
			values.put("sendTime", t.getSendTime());
			return values;
		}

	}
}
