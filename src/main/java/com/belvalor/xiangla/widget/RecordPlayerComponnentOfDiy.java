/*
 * Record-then-play widget: it inflates record_layout into itself and drives a recorder engine and
 * a player engine that share one cache file. It keeps one int state that picks the status text and
 * the centre button's icon. Clicks on the centre button move the state through record, play, pause
 * and resume. The confirm button ends recording or hides the widget, and cancel asks for
 * confirmation before stopping both engines and hiding it. Engine callbacks feed back through
 * setState and update the progress bar and its "n/max" text, and an optional
 * OnStateChangedListener is told of every change.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.media.PlayerEngine;
import com.belvalor.xiangla.media.PlayerEngineImpl;
import com.belvalor.xiangla.media.PlayerEngineListener;
import com.belvalor.xiangla.media.RecorderEngine;
import com.belvalor.xiangla.media.RecorderEngineImpl;

import java.io.File;

/**
 * 录音机播放器选件
 *
 */
public class RecordPlayerComponnentOfDiy extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Values for state. STATE_PREPARE_RECORD is the start value and the one both stream-error
	 * callbacks fall back to.
	 */
	public static final int STATE_PREPARE_RECORD = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_PREPARE_PLAY = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSE_PLAY = 4;

	private Button cancelBtn;
	private Button beginBtn;
	private Button confirmBtn;
	private ProgressBar progressBar;

	private PlayerEngine playerEngine;
	private RecorderEngine recorderEngine;// 录音机引擎

	private TextView stateTv;
	private TextView progressTv;
	private OnStateChangedListener onStateChangedListener;
	private int state = STATE_PREPARE_RECORD;

	public RecordPlayerComponnentOfDiy(Context context) {
		super(context);
		init();
	}

	public RecordPlayerComponnentOfDiy(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public RecordPlayerComponnentOfDiy(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OnStateChangedListener getOnStateChangedListener() {
		return onStateChangedListener;
	}

	public void setOnStateChangedListener(
			OnStateChangedListener onStateChangedListener) {
		this.onStateChangedListener = onStateChangedListener;
	}

	/**
	 * Updates the status text and the centre button icon from the new state and notifies the
	 * listener, and only then stores the value, so getState() called inside onStateChanged still
	 * returns the previous state.
	 */
	public void setState(int state) {
		if (state == STATE_RECORDING) {
			stateTv.setText("录音中");
		} else if (state == STATE_PLAYING) {
			stateTv.setText("播放中");
		} else {
			stateTv.setText("");
		}

		// The play icon is shown disabled while recording or before anything is recorded, and as a
		// pause icon while playing.
		if (state == STATE_PLAYING) {
			beginBtn.setBackgroundResource(R.drawable.ic_record_pause);
		} else if (state == STATE_RECORDING || state == STATE_PREPARE_RECORD) {
			beginBtn.setBackgroundResource(R.drawable.ic_record_play_disable);
		} else {
			beginBtn.setBackgroundResource(R.drawable.ic_record_play);
		}
		if (onStateChangedListener != null)
			onStateChangedListener.onStateChanged(state);
		this.state = state;

	}

	public static interface OnStateChangedListener {
		public void onStateChanged(int state);
	}

	/**
	 * Every click handler and engine callback reads the views and engines assigned here, and each
	 * constructor calls this.
	 */
	public void init() {
		inflate(getContext(), R.layout.record_layout, this);

		cancelBtn = (Button) findViewById(R.id.record_cancel_btn);
		beginBtn = (Button) findViewById(R.id.record_begin_btn);
		confirmBtn = (Button) findViewById(R.id.record_confirm_btn);
		progressBar = (ProgressBar) findViewById(R.id.record_progress_bar);
		stateTv = (TextView) findViewById(R.id.record_state_tv);
		progressTv = (TextView) findViewById(R.id.record_progress_tv);

		cancelBtn.setOnClickListener(this);
		beginBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		playerEngine = new PlayerEngineImpl();// 初始化播放器引擎
		playerEngine.setListener(new PlayerEngineListener() {

			@Override
			public void onPlayerStreamError() {
				setState(STATE_PREPARE_RECORD);
			}

			@Override
			public void onPlayerStop() {
				// Playback finished: the widget goes back to ready-to-play with the bar at zero;
				// with a max of 65 the text reads "0/65”".
				setState(STATE_PREPARE_PLAY);
				progressTv.setText("0/" + progressBar.getMax() + "”");
				progressBar.setProgress(0);
			}

			@Override
			public boolean onPlayerStart() {
				setState(STATE_PLAYING);
				return false;
			}

			@Override
			public void onPlayerProgress(int seconds) {
				progressBar.setProgress(seconds);
				// The max is set again from the engine duration divided by 1000 whenever the two
				// differ; a duration of 65000 gives a max of 65.
				if (progressBar.getMax() != (playerEngine.getDuration() / 1000)) {
					progressBar.setMax(playerEngine.getDuration() / 1000);
				}
				progressTv.setText(seconds + "/" + progressBar.getMax() + "”");
			}

			@Override
			public void onPlayerPrepared(int duration) {
				progressBar.setMax(duration / 1000);
			}

			@Override
			public void onPlayerPause() {

			}

			@Override
			public void onPlayerBuffering(int percent) {

			}
		});

		recorderEngine = new RecorderEngineImpl();// 初始化录音机引擎
		recorderEngine.setRecorderListener(new RecorderEngine.RecorderEngineListener() {

			@Override
			public void onRecorderStreamError() {
				setState(STATE_PREPARE_RECORD);
			}

			@Override
			public void onRecorderStop() {
				setState(STATE_PREPARE_PLAY);
				progressTv.setText("0/" + progressBar.getMax() + "”");
				progressBar.setProgress(0);
			}

			@Override
			public void onRecorderStart() {
				setState(STATE_RECORDING);
				progressBar.setMax(recorderEngine.getDuring());
			}

			@Override
			public void onRecorderProgress(int seconds) {
				// Ticks are ignored once state has left STATE_RECORDING, so progress arriving
				// after a stop or error does not move the bar.
				if (state == STATE_RECORDING) {
					progressBar.setProgress(seconds);
					progressTv.setText(seconds + "/" + progressBar.getMax()
							+ "”");
				}
			}

			@Override
			public void onRecorderPrepared() {
			}
		});

		// A file left at the shared cache path is deleted, so a new widget starts with no
		// recording at the path getRecordPath returns.
		File tempFile = RecorderEngineImpl.getCachePath(getContext());
		if (tempFile.exists()) {
			tempFile.delete();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.record_cancel_btn) {// 点击了取消录音按钮
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("确认放弃本次录音吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("是",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Both engines are stopped whichever one is active, then the widget
							// returns to the start state and hides; the file at the cache path is
							// not deleted here.
							recorderEngine.stop();
							playerEngine.stop();
							setState(STATE_PREPARE_RECORD);
							RecordPlayerComponnentOfDiy.this.setVisibility(INVISIBLE);
						}
					});

			builder.setNegativeButton("否",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		} else if (v.getId() == R.id.record_begin_btn) {// 点击了播放按钮
			// There is no branch for STATE_RECORDING, so taps on the centre button do nothing
			// while recording; the confirm button ends it instead.
			if (state == STATE_PREPARE_RECORD) {// 当前还没开始录音
				startRecord();
			} else if (state == STATE_PREPARE_PLAY) {// 开始播放录音
				startPlay();
			} else if (state == STATE_PAUSE_PLAY) {// 继续播放录音
				// The state is set before resume or pause is called, so the icon and listener
				// change at once, not on a player callback.
				setState(STATE_PLAYING);
				playerEngine.resume();
			} else if (state == STATE_PLAYING) {// 暂停播放录音
				setState(STATE_PAUSE_PLAY);
				playerEngine.pause();
			}
		} else if (v.getId() == R.id.record_confirm_btn) {// 点击了确定按钮
			if (state == STATE_RECORDING) {// 如果当前正在录音
				recorderEngine.stop();// 那么停止录音
				setState(STATE_PREPARE_PLAY);
			} else {
				// In any other state confirm only hides the widget; a playing player is not
				// stopped here.
				this.setVisibility(INVISIBLE);
			}
		}

	}

	/**
	 * Plays the file at the cache path the recorder writes to; STATE_PLAYING is set by the
	 * onPlayerStart callback, not here.
	 */
	public void startPlay() {
		playerEngine.open(RecorderEngineImpl.getCachePath(getContext())
				.toString());
		playerEngine.play();
	}

	/**
	 * Sets STATE_RECORDING directly after starting, then passes a limit of 180 to setDuring.
	 */
	public void startRecord() {
		recorderEngine
				.startRecord(RecorderEngineImpl.getCachePath(getContext())
						.toString());
		setState(STATE_RECORDING);
		recorderEngine.setDuring(180);

	}

	public int getState() {
		return state;
	}

	/**
	 * Lets a host halt activity: a recording is finished and made ready to play, playback is
	 * paused rather than stopped, and other states are left unchanged.
	 */
	public void stop() {
		if (state == STATE_RECORDING) {
			recorderEngine.stop();
			setState(STATE_PREPARE_PLAY);
		} else if (state == STATE_PLAYING) {
			setState(STATE_PAUSE_PLAY);
			playerEngine.pause();
		}

	}

	public String getRecordPath() {
		return RecorderEngineImpl.getCachePath(getContext()).toString();
	}

}
