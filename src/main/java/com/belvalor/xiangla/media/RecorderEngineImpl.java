/*
 * Records microphone audio with a MediaRecorder into a 3GP file at a given path, reporting start,
 * stop and failures to the listener held by its base class. startRecord() first stops any
 * recording in progress and deletes an existing file at the path, then configures, prepares and
 * starts a new recorder. pause() is not supported.
 */
package com.belvalor.xiangla.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;

public class RecorderEngineImpl extends RecorderEngineBase {

	private MediaRecorder mRecorder;
	private String path;

	@Override @SuppressLint("NewApi") public void startRecord(String path) {

		this.path = path;

		if (mRecorder != null) {
			stop();
		}

		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(path);

		// Devices above API 10 get AAC; older ones fall back to the default encoder.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} else {
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		}

		try {
			mRecorder.prepare();
			mRecorder.start();
			if (recordingTracker != null) {
				recordingTracker.onRecorderStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A recorder that never started is let go, so a later stop() has nothing to stop.
			mRecorder.release();
			mRecorder = null;
			if (recordingTracker != null) {
				recordingTracker.onRecorderStreamError();
			}
		}
	}

	@Override public void pause() {
		throw new UnsupportedOperationException("sorry recorder can not be interrupted!");
	}

	@Override public void stop() {

		if (mRecorder != null) {
			// Finishes the file and frees the recorder before reporting onRecorderStop; with no
			// recorder, it does nothing and reports nothing.
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;

			if (recordingTracker != null) {
				recordingTracker.onRecorderStop();
			}
		}
	}

	public String getRecordPath() {
		return path;
	}

	/**
	 * This recorder writes 3GP, so its take has a file of its own beside the WAV recorder's.
	 */
	public static File getCachePath(Context context) {
		return getCachePath(context, "record_cache.3gp");
	}
}
