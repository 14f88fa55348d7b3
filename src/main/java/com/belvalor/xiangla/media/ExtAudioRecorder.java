/*
 * Records on a background thread and reports through the inherited recordingTracker. startRecord
 * makes a new RecordThread for each take. stop only raises that thread's flag; the thread itself
 * completes the file, releases the AudioRecord, clears recording and posts the stop or error.
 * recording is set true before the thread starts and false only by the thread, so isRecording
 * stays true until the file is closed.
 */
package com.belvalor.xiangla.media;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音机: records the microphone with AudioRecord into a PCM WAV file (AudioConfig.DefaultQuality:
 * 16000 Hz, mono, 16 bit, 44-byte header), which AudioPlayer plays and Mp3Encoder encodes. The
 * listener is called on the main thread; the recording stops by itself after getDuring() seconds.
 */
public class ExtAudioRecorder extends RecorderEngineBase {

	private final AudioConfig audioConfig = AudioConfig.DefaultQuality;
	/**
	 * Bound to the main looper, so the callbacks run on the UI thread whichever thread posts them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private RecordThread recordThread;
	/**
	 * volatile because the record thread clears it while other threads read it.
	 */
	private volatile boolean recording;

	private ExtAudioRecorder() {
	}

	/**
	 * @param compressed unused: the recording is always PCM WAV (the only caller asks for false)
	 */
	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder();
	}

	/**
	 * Records into path; the recording thread empties the file first.
	 */
	public void startRecord(String path) {
		// A take still running is asked to stop first; stop does not wait for that thread to
		// finish.
		if (recording) {
			stop();
		}
		// Set before the thread starts, so isRecording is true as soon as startRecord returns.
		recording = true;
		recordThread = new RecordThread(path);
		recordThread.start();
	}

	public void pause() {
		throw new UnsupportedOperationException("sorry recorder can not be interrupted!");
	}

	/**
	 * Ends the recording; the WAV header is completed and onRecorderStop follows on the main
	 * thread. Does nothing when not recording.
	 */
	public void stop() {
		// recordThread is nulled after the request, so a second stop call does nothing.
		if (recordThread != null) {
			recordThread.stopRecord();
			recordThread = null;
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * what: 1 started, 0 stopped, -1 stream error; delivered on the main thread.
	 */
	private void post(final int what) {
		mainHandler.post(new Runnable() {
			public void run() {
				// The tracker is read when the message is delivered, not when it is posted.
				if (recordingTracker == null) {
					return;
				}
				if (what == 1) {
					recordingTracker.onRecorderStart();
				} else if (what == 0) {
					recordingTracker.onRecorderStop();
				} else {
					recordingTracker.onRecorderStreamError();
				}
			}
		});
	}

	private class RecordThread extends Thread {
		private final String path;
		private volatile boolean stop;

		RecordThread(String path) {
			this.path = path;
		}

		void stopRecord() {
			stop = true;
		}

		@Override
		public void run() {
			boolean success = true;
			AudioRecord audioRecord = null;
			RandomAccessFile writer = null;
			try {
				int bufferSize = AudioRecord.getMinBufferSize(audioConfig.getFrequency(),
						audioConfig.getChannelConfiguration(), audioConfig.getAudioFormat());
				// getMinBufferSize returns a negative error code for settings it cannot serve;
				// 4096 bytes is then used, and the state check below still catches a failed
				// AudioRecord.
				if (bufferSize <= 0) {
					bufferSize = 4096;
				}
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						audioConfig.getFrequency(), audioConfig.getChannelConfiguration(),
						audioConfig.getAudioFormat(), bufferSize);
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					throw new IOException("AudioRecord not initialized");
				}
				writer = new RandomAccessFile(path, "rw");
				// Truncates the file, so a longer earlier recording leaves no trailing bytes.
				writer.setLength(0);
				// A header with data length 0 reserves the first 44 bytes, so the samples start
				// right after it.
				writeHeader(writer, 0);
				audioRecord.startRecording();
				post(1);
				byte[] buffer = new byte[bufferSize];
				int total = 0;
				// The stop flag is checked between reads. At 16000 Hz mono 16 bit (32000 bytes/s),
				// a 4096-byte buffer means about 0.128 s of further recording after stop.
				while (!stop) {
					int len = audioRecord.read(buffer, 0, buffer.length);
					if (len > 0) {
						writer.write(buffer, 0, len);
						total += len;
					}
				}
				audioRecord.stop();
				// Rewrites the header with the real length; 10 s gives total 320000 and a RIFF
				// size of 320036.
				writer.seek(0);
				writeHeader(writer, total);
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
					}
				}
				if (audioRecord != null) {
					audioRecord.release();
				}
				// Cleared before the post, so the listener already sees isRecording false. Any
				// exception, including a failed AudioRecord, ends in the −1 error callback.
				recording = false;
				post(success ? 0 : -1);
			}
		}

		/**
		 * 44-byte PCM WAV header, little-endian.
		 */
		private void writeHeader(RandomAccessFile writer, int dataLength) throws IOException {
			// getSamples is used as bits per sample.
			int channels = audioConfig.getChannels();
			int bits = audioConfig.getSamples();
			int rate = audioConfig.getFrequency();
			writer.writeBytes("RIFF");
			// RandomAccessFile writes big-endian, so each value is byte-reversed to give the
			// little-endian order WAV needs.
			writer.writeInt(Integer.reverseBytes(36 + dataLength));
			writer.writeBytes("WAVE");
			writer.writeBytes("fmt ");
			writer.writeInt(Integer.reverseBytes(16));
			writer.writeShort(Short.reverseBytes((short) 1));
			writer.writeShort(Short.reverseBytes((short) channels));
			writer.writeInt(Integer.reverseBytes(rate));
			// Byte rate and block align: 16000 × 1 × 16 / 8 = 32000 bytes/s and 2 bytes per frame.
			writer.writeInt(Integer.reverseBytes(rate * channels * bits / 8));
			writer.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
			writer.writeShort(Short.reverseBytes((short) bits));
			writer.writeBytes("data");
			writer.writeInt(Integer.reverseBytes(dataLength));
		}
	}
}
