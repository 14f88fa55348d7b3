/*
 * A ContentProvider over one SQLite table. DatabaseHelper creates the table on first open, and
 * each call matches its URL against sURLMatcher to act on the whole table or on one row. Row URLs
 * reach the same SQL as table URLs, with idWhere and idArgs adding the row id as the first
 * condition and first argument. Every write notifies the URL's observers, and query cursors
 * register for those notifications.
 */
package com.belvalor.xiangla.remind;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The reminders, at content://com.belvalor.xiangla.remind/alarm (one reminder: alarm/#), with
 * the columns of Remind.Columns. _id is the table's first column, so a query without a projection
 * can be read with Remind(Cursor).
 */
public class RemindProvider extends ContentProvider {

	private static final String DATABASE_NAME = "reminds.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "reminds";

	/**
	 * The codes sURLMatcher returns for the whole table or for one row. "#" only matches a numeric
	 * segment, so an ALARMS_ID URL always ends in a number that parseId can read.
	 */
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI("com.belvalor.xiangla.remind", "alarm", ALARMS);
		sURLMatcher.addURI("com.belvalor.xiangla.remind", "alarm/#", ALARMS_ID);
	}

	/**
	 * Created in onCreate; the database itself opens on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// DAYS_OF_WEEK, REPEAT_TYPE and ADVANCE_SECONDS default to 0 when an insert leaves
			// them out.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ Remind.Columns._ID + " INTEGER PRIMARY KEY, "
					+ Remind.Columns.YEAR + " INTEGER, "
					+ Remind.Columns.MONTH + " INTEGER, "
					+ Remind.Columns.DAY + " INTEGER, "
					+ Remind.Columns.HOUR + " INTEGER, "
					+ Remind.Columns.MINUTES + " INTEGER, "
					+ Remind.Columns.DAYS_OF_WEEK + " INTEGER DEFAULT 0, "
					+ Remind.Columns.ALARM_TIME + " INTEGER, "
					+ Remind.Columns.ENABLED + " INTEGER, "
					+ Remind.Columns.VIBRATE + " INTEGER, "
					+ Remind.Columns.TITLE + " TEXT, "
					+ Remind.Columns.MESSAGE + " TEXT, "
					+ Remind.Columns.ALERT + " TEXT, "
					+ Remind.Columns.REPEAT_TYPE + " INTEGER DEFAULT 0, "
					+ Remind.Columns.ADVANCE_SECONDS + " INTEGER DEFAULT 0);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here, and no database work is done yet.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs,
			String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			break;
		case ALARMS_ID:
			selection = idWhere(selection);
			selectionArgs = idArgs(url, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null, null,
				sort != null ? sort : Remind.Columns.DEFAULT_SORT_ORDER);
		// Lets observers of this cursor learn of later notifyChange calls on this URL.
		ret.setNotificationUri(getContext().getContentResolver(), url);
		return ret;
	}

	@Override
	public String getType(Uri url) {
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			return "vnd.android.cursor.dir/remind";
		case ALARMS_ID:
			return "vnd.android.cursor.item/remind";
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (sURLMatcher.match(url) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// MESSAGE is the null-column hack: with empty values SQLite still gets one column, set to
		// NULL, and a row is created.
		long rowId = db.insert(TABLE_NAME, Remind.Columns.MESSAGE, initialValues);
		// SQLiteDatabase.insert returns -1 on failure, so no URL is handed back for a row that was
		// not created.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}
		// The new row's URL, e.g. row 7 gives .../alarm/7; Reminder reads the id back from it.
		Uri newUrl = ContentUris.withAppendedId(Remind.Columns.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(newUrl, null);
		return newUrl;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		case ALARMS_ID:
			count = db.update(TABLE_NAME, values, idWhere(where), idArgs(url, whereArgs));
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case ALARMS_ID:
			count = db.delete(TABLE_NAME, idWhere(where), idArgs(url, whereArgs));
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/** "_id=?", and the caller's condition when it gave one. */
	private static String idWhere(String where) {
		String idWhere = Remind.Columns._ID + "=?";
		// The parentheses keep the caller's condition together: "a OR b" becomes "_id=? AND (a OR
		// b)", not "_id=? AND a OR b".
		return TextUtils.isEmpty(where) ? idWhere : idWhere + " AND (" + where + ")";
	}

	/** The URL's id, then the caller's arguments. */
	private static String[] idArgs(Uri url, String[] whereArgs) {
		// For example, alarm/5 with args {"1"} gives {"5", "1"}, and null args give just {"5"}.
		// The id goes first because "_id=?" is the first placeholder idWhere writes.
		int n = whereArgs == null ? 0 : whereArgs.length;
		String[] args = new String[n + 1];
		args[0] = String.valueOf(ContentUris.parseId(url));
		if (n > 0) {
			System.arraycopy(whereArgs, 0, args, 1, n);
		}
		return args;
	}
}
