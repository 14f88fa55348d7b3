/*
 * Encodes audio files to Speex on a single background thread, with a blocking getter for the
 * result. encodeSpeexAsyn puts a path at the head of pathList and either starts an EncodingTask or
 * stops the current one. The task takes the head path, clears the list and writes to a path from
 * SpxFilePathGenerator. When the task finishes, it posts to the handler. The handler runs another
 * task while paths are queued; otherwise it resets currentTask and calls notifyAll on lock for
 * threads in getBlockedSpxPath.
 */
package com.belvalor.xiangla.media;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: spx音频编码异步处理类
 * 
 * 
 */
public class AsyncSpeexEncoder {

	private Object lock = new Object();
	private EncodingTask currentTask;
	/**
	 * Shared result slot, written by the worker at task start and set to null if encoding throws
	 * IOException.
	 */
	private String spxPath;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// This is handled on the creating thread's looper. Waiters are woken once a task has
		// ended, encoded or failed, with nothing queued; an encode that threw leaves spxPath null.
		public void handleMessage(Message msg) {
			// 编码结束并且没有新任务提交
			if (pathList.size() == 0) {
				synchronized (lock) {
					try {
						lock.notifyAll();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				currentTask = null;
			}
			if (pathList.size() > 0) {
				System.out.println("encode again...");
				encodeSpeex();
			}
		};
	};

	private JSpeexProcessor speexProcessor = new JSpeexProcessor();
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	/**
	 * Only index 0 is ever encoded; a task clears every older entry when it takes one.
	 */
	private LinkedList<String> pathList = new LinkedList<String>();

	public AsyncSpeexEncoder() {
		Collections.synchronizedCollection(pathList);
	}

	public void encodeSpeexAsyn(String playPath) {
		newSpeexTask(playPath);
	}

	private void encodeSpeex() {
		currentTask = new EncodingTask();
		executorService.execute(currentTask);
	}

	private void newSpeexTask(String path) {
		synchronized (pathList) {
			pathList.addFirst(path);
		}
		if (!isEncodingSpeex()) {
			System.out.println("new task...");
			encodeSpeex();
		} else {
			System.out.println("has task cancel...");
			// The queued path is picked up by the handler after the current task posts its
			// message.
			currentTask.stopEncoding();
		}
	}

	public boolean isEncodingSpeex() {
		return currentTask != null && currentTask.isThreadAlive();
	}

	/**
	 * Blocks until pathList is empty and no task is alive; on interrupt it stops waiting and
	 * returns the current spxPath.
	 */
	public String getBlockedSpxPath() {
		synchronized (lock) {
			// Waits while a request is queued or being encoded, until the handler's notifyAll.
			while (isEncodingSpeex() || pathList.size() > 0) {
				try {
					System.out.println("wait.....");
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				System.out.println("wait end.....");
			}
		}
		return spxPath;
	}

	public class EncodingTask implements Runnable {

		/**
		 * True only while run executes; volatile because other threads read it through
		 * isEncodingSpeex.
		 */
		private volatile boolean threadAlive = false;
		/**
		 * Checked once before encoding begins; a task stopped earlier posts success as false
		 * without writing a file.
		 */
		private volatile boolean stopTask = false;

		public boolean isThreadAlive() {
			return threadAlive;
		}

		public void stopEncoding() {
			stopTask = true;
			speexProcessor.cancelEncode();
		}

		public void run() {
			threadAlive = true;
			String path = null;
			// An earlier task already took the queued path; that task posts the message.
			if (pathList.size() == 0) {
				threadAlive = false;
				return;
			}
			synchronized (pathList) {
				path = pathList.get(0);
				pathList.clear();
			}
			// Any existing file at the output path is deleted before encoding.
			spxPath = new SpxFilePathGenerator().generateNewPath(path);
			File spxFile = new File(spxPath);
			if (spxFile.exists()) {
				spxFile.delete();
			}

			boolean success = false;
			try {
				long start = System.currentTimeMillis();
				// 进行编码操作
				if (!stopTask) {
					success = speexProcessor.encode(path, spxPath);
					System.out.println("encode success?" + success
							+ ",use time:" + (System.currentTimeMillis() - start));
				}
			} catch (IOException e) {
				e.printStackTrace();
				spxPath = null;
			}

			threadAlive = false;
			// threadAlive is already false here, so the handler sees the task as finished.
			handler.obtainMessage(1, success).sendToTarget();
		}
	}
}
