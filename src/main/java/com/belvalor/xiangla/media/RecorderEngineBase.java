/*
 * Stands between subclasses and the caller's listener. The constructor points recordingTracker at
 * the private tracker. The tracker starts or cancels the one-second tick, then forwards each call
 * to the listener given to setRecorderListener. Tick state is changed through tickHandler on the
 * main looper.
 */
package com.belvalor.xiangla.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvalor.xiangla.util.DiskLruCache;

import java.io.File;

/**
 * 录音机基类: keeps the listener and the time limit, and drives the once-a-second
 * onRecorderProgress ticks on the main thread from onRecorderStart until onRecorderStop or
 * onRecorderStreamError. When the ticks reach the limit (getDuring seconds) the recorder is stopped
 * and isTimeOver() turns true.
 */
public abstract class RecorderEngineBase implements RecorderEngine {

	/**
	 * 默认最长录音时间(秒): the DIY recorder's 180, which it sets only after its first start.
	 */
	private static final int DEFAULT_DURING = 180;

	private static final String CACHE_FILE_NAME = "record_cache.wav";

	protected RecorderEngineListener recordingTracker;

	private int during = DEFAULT_DURING;
	/**
	 * volatile so that threads other than the main thread can read it.
	 */
	private volatile boolean timeOver;
	private int seconds;
	private Handler tickHandler = new Handler(Looper.getMainLooper());

	/**
	 * With during 180, the 180th tick, about 180 s after the start callback, sets timeOver and
	 * calls stop without posting itself again. A during of 0 or less stops the recorder at the
	 * first tick.
	 */
	private Runnable tick = new Runnable() {
		public void run() {
			seconds++;
			RecorderEngineListener listener = userListener;
			if (listener != null) {
				listener.onRecorderProgress(seconds);
			}
			if (seconds >= during) {
				timeOver = true;
				stop();
			} else {
				tickHandler.postDelayed(this, 1000);
			}
		}
	};

	private RecorderEngineListener userListener;

	/**
	 * Stands between the recorder and the caller's listener, so the progress ticks start and stop
	 * with the recording whatever the subclass.
	 */
	private RecorderEngineListener tracker = new RecorderEngineListener() {

		public void onRecorderProgress(int sec) {
			if (userListener != null) {
				userListener.onRecorderProgress(sec);
			}
		}

		public void onRecorderPrepared() {
			if (userListener != null) {
				userListener.onRecorderPrepared();
			}
		}

		public void onRecorderStart() {
			timeOver = false;
			seconds = 0;
			// Removing first keeps a repeated start callback from running two tick chains at once.
			tickHandler.removeCallbacks(tick);
			tickHandler.postDelayed(tick, 1000);
			if (userListener != null) {
				userListener.onRecorderStart();
			}
		}

		public void onRecorderStop() {
			tickHandler.removeCallbacks(tick);
			if (userListener != null) {
				userListener.onRecorderStop();
			}
		}

		public void onRecorderStreamError() {
			tickHandler.removeCallbacks(tick);
			if (userListener != null) {
				userListener.onRecorderStreamError();
			}
		}
	};

	public RecorderEngineBase() {
		// Subclasses report to this wrapper; setRecorderListener changes only the listener it
		// forwards to.
		this.recordingTracker = tracker;
	}

	/**
	 * The argument goes to userListener, not to the field of the same name.
	 */
	public void setRecorderListener(RecorderEngineListener recordingTracker) {
		this.userListener = recordingTracker;
	}

	/**
	 * @param during 最长录音时间(秒)
	 */
	public void setDuring(int during) {
		this.during = during;
	}

	public int getDuring() {
		return during;
	}

	/**
	 * True when the last recording was stopped because it reached getDuring seconds.
	 */
	public boolean isTimeOver() {
		return timeOver;
	}

	/**
	 * The one file of the current WAV recording, in the app's disk cache folder (RecorderEngineImpl
	 * has its own 3GP one).
	 */
	public static File getCachePath(Context context) {
		return getCachePath(context, CACHE_FILE_NAME);
	}

	protected static File getCachePath(Context context, String name) {
		File file = DiskLruCache.getDiskCache(context, name);
		File dir = file.getParentFile();
		// Creates missing parent folders so the recorder can open the file.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return file;
	}
}
