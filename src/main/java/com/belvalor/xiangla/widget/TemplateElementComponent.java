/*
 * Shows one template as a preview image sized from the screen width, with a download icon or a
 * progress bar that tells whether its detailed picture is downloading, missing from the image
 * cache, or cached. initFromTemplate first detaches the listener it left on the previous
 * template's task, then picks one of these three states. Tapping the preview shows progress for a
 * download already running, starts a new download through DownloadManager, or opens the card
 * editor when the detailed picture is cached. listenedTask and downloadListener hold the last
 * listener attached, so a view reused for another template stops getting the earlier template's
 * updates.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.ui.BaseActivity;
import com.belvalor.xiangla.ui.EditCardActivity;
import com.belvalor.xiangla.util.DownloadManager;
import com.belvalor.xiangla.util.PictureDownloadTask;
import com.belvalor.xiangla.util.ToastMaster;

public class TemplateElementComponent extends LinearLayout {
	private BaseActivity context;
	private RemoteImageView elementIv;
	private ImageView downladIv;
	private ProgressBar progressBar;
	private Handler handler = new Handler();
	// The download this item listens to, so that showing another template takes the listener off.
	private PictureDownloadTask listenedTask;
	private PictureDownloadTask.DownloadListener downloadListener;

	public TemplateElementComponent(Context context) {
		super(context);
		init(context);
	}

	public TemplateElementComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The cast requires the hosting Context to be a BaseActivity; any other context throws
		// ClassCastException here.
		this.context = (BaseActivity) context;
		inflate(getContext(), R.layout.template_element, this);
		elementIv = (RemoteImageView) findViewById(R.id.template_element_iv);
		elementIv.setPersistent(true);
		downladIv = (ImageView) findViewById(R.id.template_element_download_iv);
		progressBar = (ProgressBar) findViewById(R.id.template_element_download_pb);
		ViewGroup.LayoutParams param = elementIv.getLayoutParams();
		// Example with a 1080 px wide screen: 1080 / 3.5 = 308.57, cast to 308. Height is then 308
		// * 255 / 170 = 462 in integer math, which keeps a 170:255 shape.
		param.width = (int) (this.context.getScreenWidth() / 3.5f);
		param.height = param.width * 255 / 170;
		elementIv.setLayoutParams(param);
	}

	public void initFromTemplate(final Template template) {
		// This view can be reused for a new template, so the old task's listener is taken off
		// before a new one is attached.
		if (listenedTask != null)
			listenedTask.removeDownloadListener(downloadListener);
		elementIv.setVisibility(View.VISIBLE);
		elementIv.setImageUrl(template.getPreviewPicture());
		final String url = template.getDetailedPicture();
		// A download of this detailed picture is already running: the bar shows at once and
		// follows that task.
		if (DownloadManager.hasDownLoader(url)) {
			final PictureDownloadTask downloader = DownloadManager
					.getDownLoader(context, url);
			// The bar is set to the current percent so it is correct before the next onDownLoading
			// call.
			int percent = downloader.getPercent();
			downladIv.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(percent);
			listenedTask = downloader;
			downloader
					.addDownloadListener(downloadListener = new PictureDownloadTask.DownloadListener() {
						@Override
						public void onDownloadFailed(PictureDownloadTask task,
								Throwable throwable) {
							progressBar.setVisibility(View.INVISIBLE);
							downladIv.setVisibility(View.VISIBLE);
						}

						@Override
						public void onDownloadSucceed(PictureDownloadTask task) {
							progressBar.setVisibility(View.INVISIBLE);
							downladIv.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onDownLoading(PictureDownloadTask task,
								int percent) {
							progressBar.setProgress(percent);
						}

						@Override
						public void onDownloadCanceled(PictureDownloadTask task) {
							// A listener is removed only on cancel or when the item shows another
							// template; after success or failure it stays on the task.
							downloader.removeDownloadListener(this);
						}
					});
		} else if (!Session.getInstance().getImageCache().isCached(url)) {
			// No running task and not cached: the download icon invites a tap.
			downladIv.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			// Already cached: neither the icon nor the bar is needed.
			downladIv.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		// The click listener is replaced on each call, so it always captures the template shown
		// now.
		elementIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// While a task runs, a tap only shows the bar again; it adds no second listener.
				if (DownloadManager.hasDownLoader(template.getDetailedPicture())) {
					downladIv.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				} else {
					// This check uses get, where initFromTemplate used isCached; a null result
					// means the picture must be downloaded.
					if (Session.getInstance().getImageCache()
							.get(template.getDetailedPicture()) == null) {
						if (!Session.getInstance().isNetworkAvailable()) {
							ToastMaster.popToast(getContext(), "没有可用网络，请检查网络连接~");
						} else {
							// A new download starts only while DownloadManager holds 10 tasks or
							// fewer; at 11 or more the user gets a toast asking them to wait.
							if (DownloadManager.size() > 10) {
								ToastMaster.popToast(context, "已经有10个任务正在进行，请耐心等待一会儿~");
							} else {
								downladIv.setVisibility(View.INVISIBLE);
								progressBar.setVisibility(View.VISIBLE);
								final PictureDownloadTask downloader = DownloadManager
										.getDownLoader(context, template
												.getDetailedPicture());
								// The task is recorded before the listener is attached, so the
								// next initFromTemplate can detach this listener.
								listenedTask = downloader;
								downloader
										.addDownloadListener(downloadListener = new PictureDownloadTask.DownloadListener() {
											@Override
											public void onDownloadFailed(
													PictureDownloadTask task,
													Throwable throwable) {
												progressBar.setVisibility(View.INVISIBLE);
												downladIv.setVisibility(View.VISIBLE);
											}

											@Override
											public void onDownloadSucceed(
													PictureDownloadTask task) {
												progressBar.setVisibility(View.INVISIBLE);
												downladIv.setVisibility(View.INVISIBLE);
											}

											@Override
											public void onDownLoading(
													PictureDownloadTask task,
													int percent) {
												progressBar.setProgress(percent);
											}

											@Override
											public void onDownloadCanceled(
													PictureDownloadTask task) {
												downloader.removeDownloadListener(this);
											}
										});
							}
						}

					} else {
						// The detailed picture is in the cache, so the editor opens for this
						// template straight away.
						progressBar.setVisibility(View.INVISIBLE);
						downladIv.setVisibility(View.INVISIBLE);
						EditCardActivity.launch(context, template);
					}
				}

			}
		});
	}
}
