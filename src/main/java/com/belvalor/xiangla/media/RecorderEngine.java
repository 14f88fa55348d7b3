/*
 * Contract for a recorder that writes to a given path, with a settable duration and a nested
 * listener for progress, preparation, start, stop and stream errors.
 */
package com.belvalor.xiangla.media;

public interface RecorderEngine {

	public void startRecord(String path);

	public void pause();

	public void stop();

	public void setDuring(int during);

	public int getDuring();

	public void setRecorderListener(RecorderEngineListener recordingTracker);

	public static interface RecorderEngineListener {

		public void onRecorderProgress(int sec);

		public void onRecorderPrepared();

		public void onRecorderStart();

		public void onRecorderStop();

		public void onRecorderStreamError();

	}
}
