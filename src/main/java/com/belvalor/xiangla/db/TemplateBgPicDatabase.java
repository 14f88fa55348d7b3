/*
 * Keeps a list of background picture paths in the "bgPics" table. addPicture stores a path only if
 * it is not already present. query returns the paths whose files still exist and deletes the rows
 * whose files are gone.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateBgPicDatabase extends DBBase {
	private static final String TABLE_NAME = "bgPics";

	public TemplateBgPicDatabase(Context c) {
		super(c);
		SQLiteDatabase db = getDB();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (" + "picturePath, "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT)" + ";");
		if(db.isOpen()){
			db.close();
		}
	}
	
	public void addPicture(String path){
		SQLiteDatabase db = getDB();
		ContentValues values = new ContentValues();
		values.put("picturePath", path);
		String [] columns = new String[]{"picturePath"};
		String whereClause = "picturePath=?";
		String [] selArgs = new String[]{path};
		// The table has no unique constraint, so this lookup before inserting is what keeps one
		// row per path.
		Cursor cursor = db.query(TABLE_NAME, columns, whereClause, selArgs, null, null, null);
		if (cursor==null || (!cursor.moveToFirst())) {
			db.insert(TABLE_NAME, null, values);
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}
	
	public List<String> query(){
		ArrayList<String> pictures = new ArrayList<String>();
		SQLiteDatabase db = getDB();
		String [] columns = new String[]{"picturePath"};
		Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String picPath = cursor.getString(cursor
						.getColumnIndex("picturePath"));
				// Rows with a null path or a missing file are deleted as they are read instead of
				// being returned, so each query also prunes the table.
				if(picPath==null || !new File(picPath).exists()){//delete invalidity picture record
					db.delete(TABLE_NAME, "picturePath=?", new String[]{picPath});
				}else{
					pictures.add(picPath);
				}
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return pictures;
	}
}
