/*
 * Downloads one image on the background thread of an AsyncTask, buffers the whole body in memory
 * in 512-byte reads, decodes it, and stores the bitmap in the session image cache keyed by the
 * URL. Progress, success and failure reach the registered listeners as messages to a Handler, so
 * callbacks run on the thread whose Looper the task was built on. A caller builds the task, adds
 * listeners, then executes it with the URL as the first parameter. Calling cancel() sets a flag
 * that the read loop checks before each chunk.
 */
package com.belvalor.xiangla.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.XianglaApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 图片下载工具类
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class PictureDownloadTask extends AsyncTask<String, Void, String> {

	// Written by cancel() on the caller's thread and read by the read loop on the worker thread,
	// hence volatile.
	private volatile boolean mCancel = false;
	
	// Message codes the worker posts to mHandler; each selects one listener callback.
	private static final int SUCCESS = 0;
	private static final int DOWNLOADING = 1;
	private static final int FAILED = 2;
	
	/** 下载成功是否需要缓存 */
	private boolean persistent = true;
	
	// Listeners are called in the order they were added; an empty list also turns off progress
	// tracking in the read loop.
	private ArrayList<DownloadListener> downloadListeners;
	
	public interface DownloadListener {
		/**
		 *  下载完毕回调
		 * @param task
		 */
		public void onDownloadSucceed(PictureDownloadTask task);
		
		/**
		 * 取消下载时回调
		 * @param task
		 */
		public void onDownloadCanceled(PictureDownloadTask task);
		
		/**
		 * 下载失败时回调
		 * @param task
		 */
		public void onDownloadFailed(PictureDownloadTask task,Throwable e);
		
		/**
		 * 如果下载进度有更新，会回调此方法
		 * @param task
		 * @param percent 0~100 之间 百分比
		 */
		public void onDownLoading(PictureDownloadTask task,int percent);
	}
	
	// Highest whole percent reported so far; it starts at 0, so the first progress message goes
	// out only once at least 1% has arrived.
	private int percent;
	
	/** 当前下载的url，下载成功后作为 ImageCache 的 key */
	private volatile String mTaskUrl;
	
	/** 允许外界自定义解码参数，为空时使用默认参数 */
	private BitmapFactory.Options mOptions;
	
	// Decoding defaults used when no options are given, scaled from the 160 dpi baseline to the
	// screen density, so a 100x100 image decodes as 200x200 on a 320 dpi screen.
	private BitmapFactory.Options mDefaultOptions = new BitmapFactory.Options();
	
	// A Handler made with no Looper binds to the constructing thread's Looper, so the task must be
	// built on a thread that has one, usually the main thread.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case SUCCESS:
				for (Iterator<DownloadListener> iterator = downloadListeners.iterator(); iterator.hasNext();) {
					DownloadListener downloadListener = iterator.next();
					downloadListener.onDownloadSucceed(PictureDownloadTask.this);
				}
				break;
			case DOWNLOADING:
				for (Iterator<DownloadListener> iterator = downloadListeners.iterator(); iterator.hasNext();) {
					DownloadListener downloadListener = iterator.next();
					// msg.obj is the boxed percent posted from the read loop.
					downloadListener.onDownLoading(PictureDownloadTask.this, (Integer)msg.obj);
				}
				break;
			case FAILED:
				for (Iterator<DownloadListener> iterator = downloadListeners.iterator(); iterator.hasNext();) {
					DownloadListener downloadListener = iterator.next();
					downloadListener.onDownloadFailed(PictureDownloadTask.this,(Throwable)msg.obj);
				}
				break;
			}
		}
	};
	
	// Custom decode options go in mOptions; passing null makes decoding fall back to
	// mDefaultOptions.
	public PictureDownloadTask(BitmapFactory.Options options) {
		super();
		mDefaultOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mDefaultOptions.inJustDecodeBounds = false;
		mDefaultOptions.inPurgeable = true;
		mDefaultOptions.inInputShareable = true;
		mDefaultOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		mDefaultOptions.inTargetDensity = XianglaApplication.getContext().getResources().getDisplayMetrics().densityDpi;
		mOptions = options;
		
		downloadListeners = new ArrayList<PictureDownloadTask.DownloadListener>();
		
	}
	
	public PictureDownloadTask() {
		super();
		mDefaultOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mDefaultOptions.inJustDecodeBounds = false;
		mDefaultOptions.inPurgeable = true;
		mDefaultOptions.inInputShareable = true;
		mDefaultOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		mDefaultOptions.inTargetDensity = XianglaApplication.getContext().getResources().getDisplayMetrics().densityDpi;

		downloadListeners = new ArrayList<PictureDownloadTask.DownloadListener>();
	}
	
	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setOptions(BitmapFactory.Options options) {
		mOptions = options;
	}

	@SuppressLint("NewApi")
	@Override
	public String doInBackground(String... params) {
		
		// The URL is kept so it can serve as the cache key and be returned as the task result.
		mTaskUrl = params[0];
		
		InputStream is = null;
		
		try {
			URL pictureUrl = new URL(mTaskUrl);
			HttpURLConnection conn = (HttpURLConnection)pictureUrl.openConnection();
			
			// The declared body length; it is the divisor of the progress percentage.
			int length = conn.getContentLength();
			int downloadSize = 0;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			is = conn.getInputStream();
			
			byte[] buff = new byte[512];
			int len = 0;
			
			// The cancel flag is tested before each read, so a cancel stops the download after at
			// most one more 512-byte chunk.
			while (!mCancel && (len = is.read(buff)) != -1) {
				// Percent is computed only while listeners exist, so getPercent stays 0 for a
				// download no one listens to.
				if (downloadListeners.size() > 0) {
					downloadSize += len;
					// With a length of 2048 bytes, after 1024 bytes this gives 1024*100/2048 = 50.
					int currentPercent = downloadSize*100/length;
					
					// Only a rise of a whole percent posts a message, so at most about 100
					// progress messages are sent per download.
					if(currentPercent > percent) {
						percent = currentPercent;
						mHandler.obtainMessage(DOWNLOADING, percent).sendToTarget();
					}
				}
				baos.write(buff, 0, len);
			}
			
			if (!mCancel) {
				// Caller options win over the defaults.
				Bitmap remoteBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, 
						baos.toByteArray().length, mOptions != null ? mOptions : mDefaultOptions);
				
				// Only a usable bitmap is cached, yet SUCCESS is still posted below, so a listener
				// that reads the cache by URL may find nothing.
				if (ImageUtils.bitmapAvailable(remoteBitmap)) {
					Session.getInstance().getImageCache().put(mTaskUrl, remoteBitmap, persistent);
				}
				
				mHandler.obtainMessage(SUCCESS).sendToTarget();
			} else {
				// A cancelled download is reported through onDownloadFailed with an exception
				// whose message is "cancelled".
				mHandler.obtainMessage(FAILED,new Exception("cancelled")).sendToTarget();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			mHandler.obtainMessage(FAILED, e).sendToTarget();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					
				}
			}
		}
		return mTaskUrl;
	}
	
	
	/**
	 * 取消图片下载
	 */
	public void cancel() {
		// The flag is set before cancel(true) so the read loop stops even if interrupting the
		// thread does not break a blocking read; any exception is swallowed.
		try {
			mCancel = true;
			cancel(true);
		} catch (Exception e) {
		}
	}

	public void addDownloadListener(DownloadListener downloadListener) {
		downloadListeners.add(downloadListener);
	}
	
	public void removeDownloadListener(DownloadListener downloadListener) {
		downloadListeners.remove(downloadListener);
	}

	// Last percent posted to listeners, in the range 0 to 100.
	public int getPercent() {
		return percent;
	}

}
