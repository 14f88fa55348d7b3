/*
 * One SQLite database file shared by every table class. getDB makes the open helper on demand for
 * the current application, opens the database and takes a reference that the caller's close gives
 * back. The helper's version is the app's versionCode, so the first open after an app update calls
 * onUpgrade and sets the static flag that isDBUpdated reports.
 */
package com.belvalor.xiangla.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the local tables. All of them live in one database file, opened once and shared.
 * Every getDB call takes a reference on that database and the caller's close() gives it back, so
 * a caller closing its handle never closes it under another one. The database version is the
 * app's versionCode, so an app update counts as a database update (isDBUpdated).
 */
public class DBBase {

	private static final String DB_NAME = "xiangla.db";

	/**
	 * Static, so all DBBase subclasses in one process share one helper and one connection.
	 */
	private static DBHelper helper;
	/** The application the helper was opened for: one database per running application. */
	private static Context helperContext;
	/**
	 * Set only by onUpgrade and never cleared, so it stays true for the rest of the process.
	 */
	private static boolean dbUpdated = false;

	protected Context mContext;

	public DBBase(Context context) {
		this.mContext = context;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context, int version) {
			super(context, DB_NAME, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table class creates its own table when it is first built.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Tables are not dropped or changed here; subclasses read isDBUpdated and decide.
			dbUpdated = true;
		}
	}

	public SQLiteDatabase getDB() {
		return getDB(false);
	}

	/**
	 * An open handle on the app database; close it after use. readOnly is accepted for the
	 * callers' sake: reads and writes share the one connection.
	 */
	public SQLiteDatabase getDB(boolean readOnly) {
		synchronized (DBBase.class) {
			Context app = mContext.getApplicationContext();
			// A helper for another application object is replaced rather than reused.
			if (helper == null || helperContext != app) {
				// SQLiteOpenHelper rejects versions below 1, and getVersionCode returns 0 when the
				// package cannot be found, hence the floor of 1.
				helper = new DBHelper(app, Math.max(1, getVersionCode()));
				helperContext = app;
			}
			// Always the writable database, even when readOnly is true.
			SQLiteDatabase db = helper.getWritableDatabase();
			// Balances the close() every caller makes, so one caller's close cannot shut the
			// connection under another.
			db.acquireReference();
			return db;
		}
	}

	/** True in a run where the app, and with it the database, got a higher version. */
	public boolean isDBUpdated() {
		return dbUpdated;
	}

	/** The app's versionCode. */
	public int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 here becomes version 1 in getDB.
			return 0;
		}
	}
}
