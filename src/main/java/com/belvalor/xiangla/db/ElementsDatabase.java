/*
 * Stores the elements of a template in the "elements" table, one row per element. Unlike the other
 * stores, every method here takes an SQLiteDatabase the caller has already opened and never closes
 * it. This lets the caller run several calls on one connection and keeps it in charge of when that
 * connection closes. The constructor creates the table on the connection it is given.
 * ElementBuilder turns rows into Element objects and back, and update and query use it. An element
 * is identified by the pair (elementId, templateId).
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalor.xiangla.api.beans.Template.Element;

import java.util.ArrayList;
import java.util.List;

public class ElementsDatabase extends DBBase {
	private static final String TABLE_NAME="elements";
	/**
	 * One builder is shared by update and query.
	 */
	private ElementBuilder elementBuilder = new ElementBuilder();
	/**
	 * The table is created on the caller's connection rather than through getDB, and that
	 * connection is left open.
	 */
	public ElementsDatabase(Context c,SQLiteDatabase db) {
		super(c);
		create(db);
	}
	
	public void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+
				TABLE_NAME+" (" +
				"elementId VARCHAR, " +
				"picture VARCHAR, " +
				"picturePos VARCHAR, " +
				"text VARCHAR," +
				"textSize INTEGER, " +
				"textColor VARCHAR, " +
				"textStyle INTEGER," +
				"textPos VARCHAR," +
				"textLimit INTEGER, " +
				"updatedTime VARCHAR," +
				"templateId VARCHAR, " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT)" +
				";");
	}
	
	class ElementBuilder extends DatabaseBuilder<Element> {

		@Override
		public Element build(Cursor cursor) {
			String templateId = cursor.getString(cursor
					.getColumnIndex("templateId"));
			String elementId = cursor.getString(cursor
					.getColumnIndex("elementId"));
			String picture = cursor.getString(cursor
					.getColumnIndex("picture"));
			String picturePos = cursor.getString(cursor
					.getColumnIndex("picturePos"));
			String text = cursor.getString(cursor
					.getColumnIndex("text"));
			int textSize = cursor.getInt(cursor
					.getColumnIndex("textSize"));
			String textColor = cursor.getString(cursor
					.getColumnIndex("textColor"));
			int textStyle = cursor.getInt(cursor
					.getColumnIndex("textStyle"));
			String textPos = cursor.getString(cursor
					.getColumnIndex("textPos"));
			int textLimit = cursor.getInt(cursor
					.getColumnIndex("textLimit"));
			String updatedTime = cursor.getString(cursor
					.getColumnIndex("updatedTime"));
			Element e = new Element();
			e.setTemplateId(templateId);
			e.setElementId(elementId);
			e.setPicture(picture);
			e.setPicturePos(picturePos);
			e.setText(text);
			e.setTextSize(textSize);
			e.setTextColor(textColor);
			e.setTextStyle(textStyle);
			e.setTextPos(textPos);
			e.setTextLimit(textLimit);
			e.setUpdatedTime(updatedTime);
			return e;
		}

		@Override
		public ContentValues deconstruct(Element t) {
			ContentValues values = new ContentValues();
			values.put("templateId", t.getTemplateId());
			values.put("elementId", t.getElementId());
			values.put("picture", t.getPicture());
			values.put("picturePos", t.getPicturePos());
			values.put("text", t.getText());
			values.put("textSize", t.getTextSize());
			values.put("textStyle", t.getTextStyle());
			values.put("textPos", t.getTextPos());
			values.put("textColor", t.getTextColor());
			values.put("textLimit", t.getTextLimit());
			values.put("updatedTime", t.getUpdatedTime());
			return values;

		}
	}
	
	
	/**
	 * Upserts by (elementId, templateId). Returns 1 when a new row was inserted, 2 when an
	 * existing row was updated, and -1 when the insert failed or anything threw.
	 */
	int update(SQLiteDatabase db, Element element) {
		int result = 0;
		try {
			// SQLite matches column names case-insensitively, so "templateid" here refers to the
			// templateId column.
			String whereClause = "elementId=? and templateid=? ";
			String[] whereArgs = { element.getElementId(),
					element.getTemplateId() };
			ContentValues values = elementBuilder.deconstruct(element);
			int cnt = db
					.update(TABLE_NAME, values, whereClause, whereArgs);
			if (cnt == 0) {
				// insert returns -1 when the row could not be written.
				long id = db.insert(TABLE_NAME, null,values);
				result = id == -1 ? -1:1;
			}else{
				result = 2;
			}
		} catch (Throwable e) {
			result = -1;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Removes every element of the template. Leaves the database open for the caller. Returns 0
	 * if at least one row was removed, -1 if none matched.
	 */
	int delete(SQLiteDatabase db, String templateId) {
		String[] selectionArgs = { templateId };
		int cnt = db.delete(TABLE_NAME, "templateId = ?",selectionArgs);
		return cnt>0?0:-1;
	}

	/**
	 * Leaves the database open for the caller. Returns 0 if a row was removed, -1 otherwise.
	 */
	int delete(SQLiteDatabase db, Element element) {
		String[] selectionArgs = { element.getElementId(),
				element.getTemplateId() };
		int cnt = db.delete(TABLE_NAME, "elementId=? and templateid=? ",
				selectionArgs);
		return cnt>0?0:-1;
	}

	/**
	 * Returns every element of the template in no set order, or an empty list when none match. The
	 * cursor is closed here, but the database stays open.
	 */
	List<Element> query(SQLiteDatabase db, String templateId) {
		String[] selectionArgs = { templateId };
		List<Element> elements = new ArrayList<Element>();
		String[] columns = { "templateId", "elementId", "picture",
				"picturePos", "text", "textSize", "textColor", "textStyle",
				"textPos", "textLimit", "updatedTime" };
		final String where = "templateId=?";
		Cursor cursor = db.query(TABLE_NAME, columns, where,
				selectionArgs, null, null, null);
		if (cursor != null) {
			// An empty result leaves isAfterLast true, so no element is built.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Element element = elementBuilder.build(cursor);
				elements.add(element);
				cursor.moveToNext();
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return elements;
	}


}
