/*
 * Creates the erweima_result table if it is missing, then offers a text-only query and a statement
 * runner, both taking raw SQL strings. Every call opens its own database handle and closes it
 * before returning, so no connection is held between calls.
 */
package com.belvalor.xiangla.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalor.xiangla.db.DBBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs the QR code screens' SQL on the scan history table erweima_result (FID, FFlag, FContent,
 * FTime), which lives in the app database.
 */
public class DBService extends DBBase {

	public DBService(Context context) {
		super(context);
		SQLiteDatabase db = getDB();
		db.execSQL("CREATE TABLE IF NOT EXISTS erweima_result ("
				+ "FID INTEGER PRIMARY KEY AUTOINCREMENT, " + "FFlag VARCHAR, "
				+ "FContent VARCHAR, " + "FTime VARCHAR)");
		db.close();
	}

	/** Each row as column name to text value. */
	public List<HashMap<String, String>> query(String sql) {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = getDB(true);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read with getString, so numbers come back as their text and
					// a NULL column becomes a null map value.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return rows;
	}

	/** Runs a statement that returns nothing (insert, delete...). */
	public void update(String sql) {
		SQLiteDatabase db = getDB();
		try {
			db.execSQL(sql);
		} finally {
			db.close();
		}
	}
}
