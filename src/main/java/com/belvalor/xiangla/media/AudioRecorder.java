/*
 * Records microphone PCM into a file on a background thread, by default inside a 44-byte WAV
 * header whose two size fields are filled in after capture ends. startRecord signals any earlier
 * thread, rebuilds the AudioRecord when needed and starts a RecordThread. That thread reads
 * minBuffSize chunks until stop sets its flag. Start, normal end and failure are posted through
 * handler as 1, 0 and -1 to the inherited recordingTracker.
 */
package com.belvalor.xiangla.media;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.belvalor.xiangla.util.BufferedRandomAccessFile;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 录音机
 * 
 */
public class AudioRecorder extends RecorderEngineBase {
	private AudioRecord audioRecord;

	private AudioConfig audioConfig;
	private RecordThread recordThread;
	/**
	 * PCM bytes of the current recording, header excluded; the header size fields are computed
	 * from it.
	 */
	private int totalReadLength;

	private int minBuffSize = -1;
	private long recordStartTime;

	private boolean writeHeader = true;

	public AudioRecorder(AudioConfig audioConfig) {

		this.audioConfig = audioConfig;
		this.init();
	}

	public AudioRecorder() {
		this(AudioConfig.PopularQuality);
	}

	public void setWriteHeader(boolean writeHeader) {
		this.writeHeader = writeHeader;
	}

	public void init() {
		minBuffSize = AudioRecord.getMinBufferSize(audioConfig.getFrequency(),
				audioConfig.getChannelConfiguration(),
				audioConfig.getAudioFormat());
		// 假如得到的设备支持的最小缓冲区大小不可用
		if (minBuffSize < 0) {
			// getMinBufferSize returns a negative code for unsupported settings or a failed query,
			// so 1024 bytes is used instead.
			minBuffSize = 1024;// 默认1024
		}
		// 初始化录音对象
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				audioConfig.getFrequency(),
				audioConfig.getChannelConfiguration(),
				audioConfig.getAudioFormat(), minBuffSize);// 创建AudioRecord对象
	}

	public void startRecord(String path) {

		if (null == audioRecord) {
			init();
		} else {
			// The old thread is flagged and given a fixed 300 ms, not a join, to leave its loop
			// before the recorder is reused.
			if (null != recordThread) {
				stop();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!isIdle()) {
				release();
				init();
			}

		}
		recordThread = new RecordThread(path);
		recordThread.start();

		// Taken after the thread starts, so getTimeInterval measures wall-clock time since this
		// call.
		recordStartTime = System.currentTimeMillis();
	}

	public long getTimeInterval() {
		return System.currentTimeMillis() - recordStartTime;
	}

	public void pause() {
		throw new UnsupportedOperationException(
				"sorry pause operation cannot supported ");
	}

	public void stop() {
		if (null != recordThread && recordThread.isAlive()) {
			recordThread.stopRecord();
		}
	}

	public void release() {
		audioRecord.release();
		audioRecord = null;
	}

	public boolean isRecording() {
		return audioRecord != null
				&& audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	public boolean isIdle() {
		return audioRecord == null
				|| audioRecord.getState() == AudioRecord.STATE_INITIALIZED
				|| audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				if (recordingTracker != null) {
					recordingTracker.onRecorderStreamError();
				}
				break;
			case 0:
				if (recordingTracker != null) {
					recordingTracker.onRecorderStop();
				}
				break;
			case 1:
				if (recordingTracker != null) {
					recordingTracker.onRecorderStart();
				}
				break;
			default:
			}
		}
	};

	public class RecordThread extends Thread {
		private String path;

		public RecordThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			boolean success = true;
			BufferedRandomAccessFile writer = null;
			try {
				writer = new BufferedRandomAccessFile(path, "rw");
				if (writeHeader) {
					writeHeader(writer);
				}
				totalReadLength = 0;
				byte[] inBytes = new byte[minBuffSize];
				handler.obtainMessage(1).sendToTarget();
				audioRecord.startRecording();
				// Zero or negative reads, which are error codes, are skipped without ending the
				// loop.
				while (!cancle) {
					int readLength = audioRecord.read(inBytes, 0, minBuffSize);
					if (readLength > 0) {
						totalReadLength += readLength;
						writer.write(inBytes, 0, readLength);
					}
				}
				audioRecord.stop();
				if (writeHeader) {
					// Size fields are patched only after a clean loop exit; after an exception
					// they keep their zero placeholders.
					complateHeader(writer);
				}
				inBytes = null;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			} finally {
				if (null != writer) {
					try {
						writer.close();
					} catch (Exception e) {
					}
				}
				try {
					audioRecord.stop();
				} catch (Exception e) {
				}

				handler.obtainMessage(success ? 0 : -1).sendToTarget();
			}
		}

		private void complateHeader(BufferedRandomAccessFile writer)
				throws IOException {
			// 写文件总长度
			writer.seek(4);
			// The RIFF size is the file length minus 8, that is, 36 more header bytes plus the
			// data: 32000 bytes of PCM give 32036 here and 32000 at offset 40. The fields are
			// little-endian, hence reverseBytes.
			writer.writeInt(Integer.reverseBytes(36 + totalReadLength));
			// 写wav文件的数据大小数据
			writer.seek(40);
			writer.writeInt(Integer.reverseBytes(totalReadLength));
		}

		private void writeHeader(BufferedRandomAccessFile writer)
				throws FileNotFoundException, IOException {
			// Truncates so that a reused file holds only this recording; both size fields start at
			// zero for complateHeader to fill.
			writer.setLength(0);// 清空文件
			writer.writeBytes("RIFF"); // 00~03 RIFF
			writer.writeInt(0); // 04~07 数据总长度
			writer.writeBytes("WAVE"); // 08~11 WAVE
			writer.writeBytes("fmt "); // 12~15 fmt ( 最后一位空格符)
			writer.writeInt(Integer.reverseBytes(16)); // 16~19 过滤字节
														// （一般为00000010H）
			writer.writeShort(Short.reverseBytes((short) 1)); // 20~21 格式类型（值1表示PCM编码）
			// With 1 channel at 16000 Hz and 16 bits, the fields below get a byte rate of 32000
			// and a block align of 2.
			writer.writeShort(Short
					.reverseBytes(audioConfig.getChannels())); // 22~23
																		// 通道数
			writer.writeInt(Integer.reverseBytes(audioConfig.getFrequency())); // 24~27
																				// 采样率
			writer.writeInt(Integer.reverseBytes(audioConfig.getFrequency()
					* audioConfig.getSamples() * audioConfig.getChannels() / 8)); // 28~31
																					// 数据传输速率
			writer.writeShort(Short.reverseBytes((short) (audioConfig
					.getChannels() * audioConfig.getSamples() / 8))); // 32~33 数据对齐
																		// 数据帧 =
																		// 通道数x(比特深度/8(字节))
			writer.writeShort(Short.reverseBytes((audioConfig.getSamples()))); // 34~35
																				// 样本数据位数
																				// （每次采样的大小）
			writer.writeBytes("data"); // 36~39 data
			writer.writeInt(0); // 40~43数据总长度 （除去头部)
		}

		private volatile boolean cancle;

		/**
		 * The thread notices the flag once its current read returns.
		 */
		public void stopRecord() {
			cancle = true;
		}
	}
}
