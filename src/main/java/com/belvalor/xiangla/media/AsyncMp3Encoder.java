/*
 * Encodes audio files to MP3 on one background thread and lets callers block until the result is
 * ready. encodeMp3Asyn puts a path on pathList, then either starts an EncodingTask or cancels the
 * running one. A task takes the newest path, clears the list so older requests are dropped, and
 * encodes to a path from Mp3FilePathGenerator. When it ends, it posts to the handler. The handler
 * starts another task if paths remain; otherwise it clears currentTask and wakes threads waiting
 * on lock.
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
 * Description: mp3音频编码异步处理类
 *
 *
 */
public class AsyncMp3Encoder {

	private Object lock = new Object();
	private EncodingTask currentTask;
	/**
	 * Set by the worker thread when a task starts, and read after the wait in getBlockedMp3Path;
	 * null if that task's encode threw IOException.
	 */
	private String mp3Path;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// This runs on the thread that created the Handler. Waiters are woken once a task has
		// ended, encoded or failed, with nothing queued; an encode that threw leaves mp3Path null.
		public void handleMessage(Message msg) {
            // 编码结束并且没有新任务提交
			if(pathList.size() == 0){
				synchronized (lock) {
					try {
						lock.notifyAll();
					} catch (Exception e) {
						e.printStackTrace() ;
					}
				}
				currentTask = null;
			}
			if(pathList.size()  > 0){
				System.out.println("encode again...");
				encodeMp3();
			}
		};
	};

	private Mp3Encoder mp3Encoder = new Mp3Encoder();
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	/**
	 * Newest request first: with A then B queued, a task takes B from index 0 and clears A.
	 */
	private LinkedList<String> pathList = new LinkedList<String>();

	public AsyncMp3Encoder() {
		 Collections.synchronizedCollection(pathList);
	}

	public void encodeMp3Asyn(String playPath){
		newMp3Task(playPath);
	}

	private void encodeMp3() {
		currentTask = new EncodingTask();
		executorService.execute(currentTask);
	}

	private void newMp3Task(String path){
		synchronized (pathList) {
			// addFirst makes this path the one the next task picks, ahead of any not yet taken.
			pathList.addFirst(path) ;
		}
		if (!isEncodingMp3()) {
			System.out.println("new task...");
			encodeMp3();
		}else{
			System.out.println("has task cancel...");
			// When the running task ends, its message reaches the handler, which finds this path
			// queued and starts a new task for it.
			currentTask.stopEncoding();
		}
	}

	public boolean isEncodingMp3(){
		return currentTask != null && currentTask.isThreadAlive();
	}

	/**
	 * Returns only once nothing is queued and no task is alive; an interrupt breaks the wait and
	 * returns whatever mp3Path holds then.
	 */
	public String getBlockedMp3Path() {
		synchronized (lock) {
			// Waits while a take is queued or being encoded, until the handler's notifyAll.
			while (isEncodingMp3() || pathList.size() > 0) {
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
		return mp3Path;
	}

	/**
	 * Waits the same way as getBlockedMp3Path and returns mp3Path.
	 */
	public String getBlockedSpxPath() {
		synchronized (lock) {
			while (isEncodingMp3() || pathList.size() > 0) {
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
		return mp3Path;
	}

	public class EncodingTask implements Runnable {

		private volatile boolean threadAlive = false;
		/**
		 * Read once before encoding, so a task stopped before that point skips the encode and
		 * reports success as false.
		 */
		private volatile boolean stopTask = false;

		public boolean isThreadAlive() {
			return threadAlive;
		}

		public void stopEncoding() {
			stopTask = true;
			mp3Encoder.cancelEncode();
		}

		public void run() {
			threadAlive = true;
			String path = null;
			// An earlier task already took the queued path; that task posts the message.
			if(pathList.size() == 0){
				threadAlive = false;
				return;
			}
			synchronized (pathList) {
				path = pathList.get(0);
				pathList.clear();
			}
			mp3Path = new Mp3FilePathGenerator().generateNewPath(path);
			File mp3File = new File(mp3Path);
			if (mp3File.exists()) {
				mp3File.delete();
			}

			boolean success = false;
			try {
				long start = System.currentTimeMillis();
				// 进行编码操作
				if (!stopTask) {
					success = mp3Encoder.encode(path, mp3Path);
					System.out.println("encode success?" + success
							+ ",use time:" + (System.currentTimeMillis() - start));
				}
			} catch (IOException e) {
				e.printStackTrace();
				mp3Path = null;
			}

			// Cleared before posting, so isEncodingMp3 already reports idle when handleMessage
			// runs.
			threadAlive = false;
			// success travels in msg.obj, but handleMessage decides only from pathList.
			handler.obtainMessage(1,success).sendToTarget();
		}
	}
}
