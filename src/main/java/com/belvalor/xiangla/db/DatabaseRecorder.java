/*
 * Keeps each download thread's progress so a paused download can resume. save only stores a job in
 * an in-memory map keyed by URL and thread id. flush then writes every stored job to the
 * "download_list" table, either on the given Handler's thread or on the caller's. query reads back
 * the rows of one URL, ordered by thread id, and delete drops both the rows and the stored jobs of
 * that URL. The map is the state that save, flush and delete share; the constructor creates the
 * table.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.belvalor.xiangla.download.DownloadInfoRecorder;
import com.belvalor.xiangla.download.DownloadJob;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * a database recorder for resuming download from last pausing position
 * 
 */
public class DatabaseRecorder extends DBBase implements DownloadInfoRecorder {
	private static final String TABLE_NAME = "download_list";
	private Handler handler;
	/**
	 * Keyed by file URL, "_" and thread id; for example URL "u" with thread 2 gives "u_2". Saving
	 * the same thread again replaces the earlier job, so only its latest state is kept.
	 */
	private ConcurrentHashMap<String, DownloadJob> downloadJobs;

	public DatabaseRecorder(Context c, Handler h) {
		super(c);
		this.handler = h;
		downloadJobs = new ConcurrentHashMap<String, DownloadJob>();
		SQLiteDatabase db = getDB();
		// The table has no unique constraint on (thread_id, url); update() keeps one row per pair
		// by trying an update before it inserts.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (" + "thread_id INTEGER, "
				+ "url VARCHAR, local_path VARCHAR, "
				+ "start_pos INTEGER," + "download_size INTEGER, "
				+ "downloaded INTEGER,  _id INTEGER PRIMARY KEY AUTOINCREMENT)"
				+ ";");
		db.close();
	}

	public DatabaseRecorder(Context c) {
		this(c, null);
	}

	@Override
	public synchronized List<DownloadJob> query(String url) {
		ArrayList<DownloadJob> jobs = new ArrayList<DownloadJob>();
		SQLiteDatabase db = getDB(true);
		String[] selArgs = { url };
		String[] columns = { "thread_id", "url", "local_path",
				"start_pos", "download_size", "downloaded" };
		String where = "url=?";
		// Rows are ordered by thread_id, so the returned list follows thread id order.
		Cursor cursor = db.query(TABLE_NAME, columns, where,
				selArgs, null, null, "thread_id");

		if (cursor != null) {
			// With no matching rows moveToFirst fails and isAfterLast is already true, so the loop
			// is skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DownloadJob job = new DownloadJobBuilder()
						.build(cursor);
				jobs.add(job);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		System.out.println("jobs:len:" + jobs.size());
		return jobs;
	}

	@Override
	public boolean delete(String url) {
		SQLiteDatabase db = getDB();
		String[] selectionArgs = { String.valueOf(url) };
		// Returns true only when at least one row was deleted; buffered jobs of the URL are
		// dropped either way.
		int cnt = db.delete(TABLE_NAME, "url = ?", selectionArgs);
		db.close();
		// buffered jobs of the url go too, so no later flush writes its rows back
		Iterator<DownloadJob> jobs = downloadJobs.values().iterator();
		while (jobs.hasNext()) {
			// url must be non-null here, because equals is called on it.
			if (url.equals(jobs.next().getFileUrl())) {
				jobs.remove();
			}
		}
		return cnt > 0;
	}

	@Override
	public void save(DownloadJob job) {
		// Nothing reaches the database until flush is called.
		downloadJobs.put(job.getFileUrl() + "_"
				+ job.getThreadId(), job);

	}

	@Override
	public void flush() {
		// With a handler, update runs later on the handler's thread and flush returns at once;
		// without one, the write happens synchronously on the caller's thread.
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					update();

				}

			});
		}else{
			update();
		}

	}

	/**
	 * Upserts every buffered job. Entries leave the map only when delete drops their URL, so each
	 * flush rewrites all jobs saved so far.
	 */
	void update() {
		System.out.println("flush...");
		SQLiteDatabase db = null;
		try {
			// An exception is printed and swallowed, so rows written before the failure stay
			// written and the rest are skipped until the next flush.
			db = getDB();
			for (DownloadJob job : downloadJobs.values()) {
				ContentValues values = new DownloadJobBuilder()
						.deconstruct(job);
				String whereClause = "thread_id=? and url=?";
				String[] whereArgs = { String.valueOf(job.getThreadId()),
						job.getFileUrl() };
				int cnt = db
						.update(TABLE_NAME, values, whereClause, whereArgs);
				// update returns the number of rows changed; 0 means this thread/URL pair has no
				// row yet, so one is inserted.
				if (cnt == 0) {
					db.insert(TABLE_NAME, null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in its own try, since db is still null when getDB threw; that second
			// exception is ignored.
			try {
				db.close();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * database resolver for download job object
	 * 
	 */
	public class DownloadJobBuilder extends DatabaseBuilder<DownloadJob> {


		@Override
		public DownloadJob build(Cursor cursor) {
			int threadId = cursor.getInt(cursor
					.getColumnIndex("thread_id"));
			String url = cursor.getString(cursor
					.getColumnIndex("url"));
			String lpath = cursor.getString(cursor
					.getColumnIndex("local_path"));
			int startPos = cursor.getInt(cursor
					.getColumnIndex("start_pos"));
			int dsize = cursor.getInt(cursor
					.getColumnIndex("download_size"));
			int downloaded = cursor.getInt(cursor
					.getColumnIndex("downloaded"));
			// The downloaded count is not a constructor argument, so it and the thread id are set
			// after construction.
			DownloadJob job = new DownloadJob(url, lpath,
					startPos, dsize);
			job.setThreadId(threadId);
			job.setCurrentDownloaded(downloaded);
			return job;
		}

		@Override
		public ContentValues deconstruct(DownloadJob t) {
			ContentValues values = new ContentValues();
			values.put("thread_id", t.getThreadId());
			values.put("url", t.getFileUrl());
			values.put("local_path", t.getFilePath());
			values.put("start_pos", t.getStartPosition());
			values.put("download_size", t.getDownloadSize());
			values.put("downloaded", t.getDownloaded());
			return values;

		}

	}

}
