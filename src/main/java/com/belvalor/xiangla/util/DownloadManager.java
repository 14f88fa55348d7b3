/*
 * Keeps at most one running PictureDownloadTask per URL in a static concurrent map, so repeated
 * requests for the same URL share one task. Each new task is marked persistent and started at
 * once. Its listener drops the map entry on success, failure or cancellation, so a later request
 * for that URL starts a fresh download.
 */
package com.belvalor.xiangla.util;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
	private static ConcurrentHashMap<String, PictureDownloadTask> downloads = new ConcurrentHashMap<String, PictureDownloadTask>();
    
	/**
	 * True only while a task for url is registered, that is, started and not yet finished.
	 */
	public static boolean hasDownLoader(String url){
		return downloads.get(url) != null;
	}

	public static int size() {
		return  downloads.size();
	}

	public static PictureDownloadTask getDownLoader(final Context context, final String url) {
		PictureDownloadTask downloader;
		downloader = downloads.get(url);
		if (downloader == null) {
			downloader = new PictureDownloadTask();
			downloader.setPersistent(true);
			downloader.addDownloadListener(new PictureDownloadTask.DownloadListener() {
				
				@Override
				public void onDownloadSucceed(PictureDownloadTask task) {
					downloads.remove(url);
				}
				
				@Override
				public void onDownloadFailed(PictureDownloadTask task,
						Throwable e) {
					downloads.remove(url);
				}
				
				@Override
				public void onDownLoading(PictureDownloadTask task, int value) {
					
				}
				
				@Override
				public void onDownloadCanceled(PictureDownloadTask task) {
					downloads.remove(url);
				}
			});
			downloader.execute(url);
			downloads.put(url, downloader);
		}
		return downloader;
	}
	
}
