/*
 * Loads the picture at a URL into this view while the view may be rebound to other URLs, as list
 * rows are. setImageUrl tries the session's ImageCache first. On a miss it shows the default image
 * and starts a PictureDownloadTask on the shared thread pool, or, during a fling, sets mPending so
 * that onScrollStateChanged starts the download later. The task's success callback shows the
 * cached bitmap only if mUrl still names that URL. mUrl, mLoadedUrl, mTask and mPending together
 * let a repeated setImageUrl with the same URL return early.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.util.ImageCache;
import com.belvalor.xiangla.util.PictureDownloadTask;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * An ImageView that shows the picture at a URL. The picture is taken from the app's ImageCache,
 * or downloaded with a PictureDownloadTask, which puts it into that cache under the URL; so once
 * the picture has loaded, the cache holds it. While it loads, the default image is shown. Loaded
 * bitmaps go through the post-processor (if any) and then through setImageBitmap, which
 * subclasses may override (UserPhoto rounds them).
 */
public class RemoteImageView extends ImageView {

	public interface ImageLoadedListener {
		void onImageLoaded(Bitmap bitmap);
	}

	/** The URL the view shows now; results for any other URL are stale and dropped. */
	private String mUrl;
	/** The URL whose picture is on screen, null while the default image shows. */
	private String mLoadedUrl;
	private int mDefaultImageResource;
	/** The drawable given in the layout, used as the default when no resource is set. */
	private Drawable mInitialDrawable;
	private boolean mPersistent = false;
	/**
	 * 1 decodes the picture at full size; larger values shrink it when it is downloaded.
	 */
	private int mInSampleSize = 1;
	private BitmapProcessor mPostProcessor;
	private ImageLoadedListener mImageLoadedListener;
	/** True while the list holding this view flings: downloads wait until it rests. */
	private boolean mPaused = false;
	/**
	 * A download held back by a fling, to be started by onScrollStateChanged.
	 */
	private boolean mPending = false;
	/**
	 * The download for mUrl in flight; null once it ends in any way, or when the URL changes.
	 */
	private PictureDownloadTask mTask;

	public RemoteImageView(Context context) {
		super(context);
		mInitialDrawable = getDrawable();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInitialDrawable = getDrawable();
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInitialDrawable = getDrawable();
	}

	/**
	 * Shows the picture at url. An empty or null url shows the default image.
	 */
	public void setImageUrl(String url) {
		// Lets an adapter rebind a row with the same URL without restarting its load; after a
		// failed download mTask is null again, so the next call retries.
		if (url != null && url.equals(mUrl) && (url.equals(mLoadedUrl) || mTask != null || mPending)) {
			// already shown or on its way
			return;
		}
		mUrl = url;
		// An older task is not cancelled; its callback compares its own url with mUrl and drops a
		// result for a URL no longer shown.
		mTask = null;
		mPending = false;
		if (TextUtils.isEmpty(url)) {
			showDefault();
			return;
		}
		ImageCache cache = getImageCache();
		if (cache != null) {
			Bitmap bitmap = cache.get(url);
			if (bitmap != null) {
				onBitmapLoaded(url, bitmap);
				return;
			}
		}
		showDefault();
		if (mPaused) {
			mPending = true;
		} else {
			download(url);
		}
	}

	public String getImageUrl() {
		return mUrl;
	}

	private void showDefault() {
		mLoadedUrl = null;
		if (mDefaultImageResource != 0) {
			setImageResource(mDefaultImageResource);
		} else {
			setImageDrawable(mInitialDrawable);
		}
	}

	@SuppressLint("NewApi")
	private void download(final String url) {
		BitmapFactory.Options options = null;
		// E.g. inSampleSize 2 decodes a 1000 by 800 picture at 500 by 400, and RGB_565 uses two
		// bytes per pixel.
		if (mInSampleSize > 1) {
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = mInSampleSize;
		}
		final PictureDownloadTask task = new PictureDownloadTask(options);
		task.setPersistent(mPersistent);
		task.addDownloadListener(new PictureDownloadTask.DownloadListener() {

			@Override
			public void onDownloadSucceed(PictureDownloadTask t) {
				// Clears mTask only if no newer download has replaced this one.
				if (mTask == task) {
					mTask = null;
				}
				if (!url.equals(mUrl)) {
					return;
				}
				ImageCache cache = getImageCache();
				// The bitmap is read back from the cache; if the cache is missing or no longer
				// holds it, the default image stays.
				Bitmap bitmap = cache != null ? cache.get(url) : null;
				if (bitmap != null) {
					onBitmapLoaded(url, bitmap);
				}
			}

			@Override
			public void onDownloadFailed(PictureDownloadTask t, Throwable e) {
				if (mTask == task) {
					mTask = null;
				}
			}

			@Override
			public void onDownLoading(PictureDownloadTask t, int percent) {
			}

			@Override
			public void onDownloadCanceled(PictureDownloadTask t) {
				if (mTask == task) {
					mTask = null;
				}
			}
		});
		mTask = task;
		// Pictures load side by side rather than one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private void onBitmapLoaded(String url, Bitmap bitmap) {
		if (mPostProcessor != null) {
			bitmap = mPostProcessor.process(bitmap);
		}
		// Marks the picture as shown, so a repeated setImageUrl is skipped and
		// setDefaultImageResource leaves the picture alone.
		mLoadedUrl = url;
		setImageBitmap(bitmap);
		if (mImageLoadedListener != null) {
			mImageLoadedListener.onImageLoaded(bitmap);
		}
	}

	private ImageCache getImageCache() {
		Session session = Session.getInstance();
		return session != null ? session.getImageCache() : null;
	}

	/**
	 * The image shown while the picture loads, or when there is none.
	 */
	public void setDefaultImageResource(int resId) {
		mDefaultImageResource = resId;
		// Replaces the image only while the default is showing.
		if (mLoadedUrl == null) {
			setImageResource(resId);
		}
	}

	/**
	 * Whether a downloaded picture is kept in the cache for good rather than as a temporary file.
	 */
	public void setPersistent(boolean persistent) {
		mPersistent = persistent;
		// A running download picks up the change too.
		if (mTask != null) {
			mTask.setPersistent(persistent);
		}
	}

	public void setInSampleSize(int inSampleSize) {
		mInSampleSize = inSampleSize;
	}

	/**
	 * Applied to each loaded bitmap before it is shown.
	 */
	public void setPostProcessor(BitmapProcessor postProcessor) {
		mPostProcessor = postProcessor;
	}

	public void setImageLoadedListener(ImageLoadedListener imageLoadedListener) {
		mImageLoadedListener = imageLoadedListener;
	}

	/**
	 * Told by the list adapter about the list's scroll state: no download starts while the list
	 * flings; a waiting one starts when it rests.
	 */
	public void onScrollStateChanged(int scrollState) {
		// Only a fling pauses; touch scrolling and rest both let downloads run.
		mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
		if (!mPaused && mPending) {
			mPending = false;
			if (!TextUtils.isEmpty(mUrl)) {
				// Uses the URL that is current now, not the one that was deferred, in case the
				// view was rebound meanwhile.
				download(mUrl);
			}
		}
	}
}
