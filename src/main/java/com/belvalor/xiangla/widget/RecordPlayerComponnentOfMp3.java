/*
 * Hold-to-record voice widget: pressing the view starts recording to a cache file, and lifting the
 * finger or dragging off the image ends it. A later press plays the result back or stops playback.
 * The int state decides both what a press does and which image progressView shows. Recordings of
 * 1000 ms or less are rejected and the widget returns to ready-to-record; kept ones are opened in
 * the AudioPlayer at once. Voice-change and background-audio settings are applied on a worker
 * thread behind a loading dialog. Outside code hears about recording and playback through
 * RecorderListener and PlayerListener.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.media.AudioPlayer;
import com.belvalor.xiangla.media.ExtAudioRecorder;
import com.belvalor.xiangla.media.PlayerEngineListener;
import com.belvalor.xiangla.media.RecorderEngine;
import com.belvalor.xiangla.media.RecorderEngineBase;
import com.belvalor.xiangla.media.VoiceChangeConfig;
import com.belvalor.xiangla.util.ToastMaster;

import java.io.File;

/**
 * MP3录音机播放器选件
 *
 */
public class RecordPlayerComponnentOfMp3 extends LinearLayout implements
		View.OnTouchListener {
	public static final int STATE_PREPARE_RECORD = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_PREPARE_PLAY = 2;
	public static final int STATE_PLAYING = 3;
	/**
	 * Minimum recording length in milliseconds, and a recording must last longer than this to be
	 * kept: release after 800 ms and it is rejected, release after 1500 ms and it is kept.
	 */
	private static final int TIME_LIMIT=1000;
	
	
	private ProgressImageView progressView;
	private ImageView recordingIndicatorIv;
	private AudioPlayer playerEngine;
	private int state=STATE_PREPARE_RECORD;
	private ExtAudioRecorder audioRecorder;
	private String recordPath;
	private RecorderListener recorderListener;
	private PlayerListener playerListener;
	/**
	 * Wall-clock time of the press that started recording, compared with TIME_LIMIT in the stop
	 * callback.
	 */
	private long recordingStartTime;
	private AnimationDrawable indicatorAnim;
	LoadingDialog progressDialog;
	/**
	 * Built on the constructing thread's looper, so the worker threads below post message 1 here
	 * to dismiss the loading dialog on that thread. The message content is not read, and a failure
	 * to dismiss is swallowed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			try{
				progressDialog.dismiss();
			}catch(Throwable e){}
		}
	};

	public RecordPlayerComponnentOfMp3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordPlayerComponnentOfMp3(Context context) {
		super(context);
		init();
	}

	public void deleteRecord() {
		
	}

	private void init() {
		inflate(getContext(), R.layout.recording_layout, this);
		// progressView must be found before the setState call below, which sets its image.
		progressView=(ProgressImageView)findViewById(R.id.record_iv);
		recordingIndicatorIv=(ImageView)findViewById(R.id.recording_indicator_iv);
		playerEngine = new AudioPlayer();// 初始化播放器引擎
		setState(STATE_PREPARE_RECORD);
		indicatorAnim=(AnimationDrawable)getResources().getDrawable(R.drawable.recording_indicator);
		// The whole widget is the touch target, not only the image.
		setOnTouchListener(this);
		recordPath=RecorderEngineBase.getCachePath(getContext()).toString();
		playerEngine.setListener(new PlayerEngineListener(){
			@Override
			public void onPlayerBuffering(int percent) {
			}

			@Override
			public boolean onPlayerStart() {
				if(playerListener!=null)
					playerListener.onPlayerStart();
				return false;
			}

			@Override
			public void onPlayerStop() {
				progressView.reset();
				setState(STATE_PREPARE_PLAY);
				if(playerListener!=null)
					playerListener.onPlayerStop();
			}

			@Override
			public void onPlayerStreamError() {
				setState(STATE_PREPARE_PLAY);
				progressView.reset();
			}

			@Override
			public void onPlayerPrepared(int duration) {
				if(playerListener!=null)
					playerListener.onPlayerPrepared(duration);
				progressView.setImageResource(R.drawable.ic_edit_card_record_pause);
				progressView.setMax(duration);
				// Playback progress is supplied by asking the player for its current position
				// through this tracker.
				progressView.setProgressTracker(new ProgressImageView.ProgressTracker() {
					
					@Override
					public int getProgress() {
						return playerEngine.getCurrentPlaying();
					}
				});
			}

			@Override
			public void onPlayerPause() {
			}

			@Override
			public void onPlayerProgress(int seconds) {
				if(playerListener!=null)
					playerListener.onPlayerProgress(seconds);
			}
		});
		// This is the same file as recordPath; a leftover one is deleted so the widget starts with
		// no recording.
		File tempFile = RecorderEngineBase.getCachePath(getContext());
		if (tempFile.exists()) {
			tempFile.delete();
		}
		
		progressDialog=new LoadingDialog(getContext());
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public int getState() {
		return state;
	}

	/**
	 * Only the four known states change the image, but any value is stored.
	 */
	public void setState(int state) {
		if(state==STATE_PREPARE_RECORD){
			this.progressView.setImageResource(R.drawable.ic_edit_card_record_prepare);
		}else if(state==STATE_RECORDING){
			this.progressView.setImageResource(R.drawable.ic_edit_card_recording);
		}else if(state==STATE_PREPARE_PLAY){
			this.progressView.setImageResource(R.drawable.ic_edit_card_record_start);
		}else if(state==STATE_PLAYING){
			this.progressView.setImageResource(R.drawable.ic_edit_card_record_pause);
		}
		this.state=state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (state == STATE_PREPARE_RECORD) {// 当前没录音，则开始录音
				// A recorder left from an earlier press is stopped first, and its exceptions are
				// only logged.
				if(audioRecorder!=null){
					try {
						audioRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				audioRecorder = ExtAudioRecorder.getInstanse(false);
				audioRecorder.setRecorderListener(new RecorderEngine.RecorderEngineListener() {
					
					@Override
					public void onRecorderStop() {
						// Whether the recording is kept, as passed to RecorderListener.onRecorderStop.
						boolean valid=false;
						// Reaching the recorder's limit only shows a toast; the recording is still
						// judged by its length below.
						if(audioRecorder.isTimeOver()){
							ToastMaster.popToast(getContext(), "最多可以录音"+audioRecorder.getDuring()+"秒");
						}
						if(System.currentTimeMillis()-recordingStartTime>TIME_LIMIT){
							setState(STATE_PREPARE_PLAY);
							progressView.setImageResource(R.drawable.ic_edit_card_record_start);
							valid=true;
						}else{
							ToastMaster.popToast(getContext(), "录音时间太短~");
							try {
								// After the too-short toast the callback waits 100 ms before going
								// back to ready-to-record.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							setState(STATE_PREPARE_RECORD);
							valid=false;
						}
						indicatorAnim.stop();
						if(recorderListener!=null)
							recorderListener.onRecorderStop(valid);
						recordingIndicatorIv.setBackgroundDrawable(null);
						recordingIndicatorIv.setVisibility(View.INVISIBLE);
						// Only a kept recording is opened, so the next press in STATE_PREPARE_PLAY
						// plays the file just written.
						if(valid){
							playerEngine.open(recordPath);// 设置播放内容
						}
					}
					
					@Override
					public void onRecorderStreamError() {
					}
					
					@Override
					public void onRecorderStart() {
					}
					
					@Override
					public void onRecorderProgress(int seconds) {
					}
					
					@Override
					public void onRecorderPrepared() {
					}
				});
				File f=new File(recordPath);
				if(f.exists())
					f.delete();
				audioRecorder.startRecord(recordPath);
				if(recorderListener!=null)
					this.recorderListener.onRecorderStart();
				setState(STATE_RECORDING);
				// The start time is taken after startRecord returns, and onRecorderStop measures
				// from it.
				recordingStartTime=System.currentTimeMillis();
				recordingIndicatorIv.setVisibility(View.VISIBLE);
				recordingIndicatorIv.setBackgroundDrawable(indicatorAnim);
				indicatorAnim.start();
			} else if (state == STATE_PREPARE_PLAY) {// 开始播放录音
				// If the file is gone, the press only returns to ready-to-record, and the next
				// press starts a new recording.
				if(recordPath==null||!new File(recordPath).exists()){	
					setState(STATE_PREPARE_RECORD);
							
				}else{
					setState(STATE_PLAYING);
					playerEngine.play();
				}
			}else if(state==STATE_PLAYING){
				// No state change is made here; STATE_PREPARE_PLAY is set in the onPlayerStop
				// callback above.
				playerEngine.stop();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == STATE_RECORDING) {
				stopRecording();
			}
			break;
		// Dragging outside progressView's bounds ends recording the same way lifting the finger
		// does.
		case MotionEvent.ACTION_MOVE:
			RectF bounds = new RectF(progressView.getLeft(),
					progressView.getTop(), progressView.getRight(),
					progressView.getBottom());
			if (!bounds.contains(event.getX(), event.getY())) {
				if (state == STATE_RECORDING) {
					stopRecording();
				}
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, which Android requires for the later MOVE and UP
		// events to reach this listener.
		return true;
	}
	
	/**
	 * Shows the loading dialog, re-showing it if already up, and applies the config on a new
	 * thread that then posts to handler to dismiss it. Playback is stopped meanwhile; the
	 * isPlaying check runs at once, without waiting for the worker.
	 */
	public void setVoiceChangeConfig(final VoiceChangeConfig voiceChangeConfig){
		try{
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog.show();
		}catch(Throwable e){}
		new Thread(){
			public void run() {
				playerEngine.setVoiceChangeConfig(voiceChangeConfig);
				handler.obtainMessage(1).sendToTarget();
			}
		}.start();
		
		if(playerEngine.isPlaying()){
			playerEngine.stop();
		}
	}
	
	/**
	 * Same pattern as setVoiceChangeConfig, for the background audio path.
	 */
	public void setBackgroundAudioPath(final String backgroundAudioPath){
		try{
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog.show();
		}catch(Throwable e){}
		new Thread(){
			public void run() {
				playerEngine.setBackgroundAudioPath(backgroundAudioPath);
				handler.obtainMessage(1).sendToTarget();
			}
		}.start();
		if(playerEngine.isPlaying()){
			playerEngine.stop();
		}
	}
	
	private void stopRecording(){
		stopRecording(true);
	}

	/**
	 * Stops the recorder created by the last press, so audioRecorder must be non-null when this is
	 * called.
	 */
	private void stopRecording(boolean toast){
		audioRecorder.stop();
	}
	
	/**
	 * Returns to ready-to-record unless playback is running, and in both cases clears the
	 * voice-change and background-audio settings on the calling thread, not on a worker as the
	 * setters above do.
	 */
	public void reRecord(){
		if(!playerEngine.isPlaying()){
			setState(STATE_PREPARE_RECORD);
		}
		playerEngine.setVoiceChangeConfig(null);
		playerEngine.setBackgroundAudioPath(null);
	}

	public PlayerListener getPlayerListener() {
		return playerListener;
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	
	public RecorderListener getRecorderListener() {
		return recorderListener;
	}

	public void setRecorderListener(RecorderListener recorderListener) {
		this.recorderListener = recorderListener;
	}

	/**
	 * valid is true only when the recording lasted longer than TIME_LIMIT.
	 */
	public interface RecorderListener{
		public void onRecorderStart();
		public void onRecorderStop(boolean valid);
	}
	
	public interface PlayerListener{
		public void onPlayerPrepared(int duration);
		public void onPlayerProgress(int seconds);
		public void onPlayerStart();
		public void onPlayerStop();
	}
	
	/**
	 * When recording, the recorder is stopped and dropped, so the second stop below is skipped;
	 * when playing, playback stops. A recorder that exists but is not recording is stopped
	 * afterwards, and the player is released.
	 */
	public void release() {
		if(audioRecorder!=null&&audioRecorder.isRecording()){
			stopRecording(false);
			audioRecorder=null;
			setState(STATE_PREPARE_RECORD);
		}else if(playerEngine.isPlaying()){
			playerEngine.stop();
			setState(STATE_PREPARE_PLAY);
		}
		if(audioRecorder!=null){
			audioRecorder.stop();
		}	
		if(playerEngine!=null)
			this.playerEngine.release();
	}

	public String getRecordPath() {
		return recordPath;
	}
	
	/**
	 * Asks the player for its path rather than returning recordPath.
	 */
	public String getPlayPath(){
		return playerEngine.getPlayPath();
	}
}
