/*
 * Records a voice clip and plays it back by touch, with the state field choosing both the icon and
 * what a press does. A press in the prepare-record state records to the cache path; lifting the
 * finger or dragging it off the progress view calls stopRecording, which keeps clips longer than
 * TIME_LIMIT and moves to prepare-play. A press in prepare-play opens and plays that cache file
 * while ProgressImageView polls the player position, and a press during playback stops it.
 * PlayerListener and RecorderListener receive the engine events.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.media.PlayerEngine;
import com.belvalor.xiangla.media.PlayerEngineImpl;
import com.belvalor.xiangla.media.PlayerEngineListener;
import com.belvalor.xiangla.media.RecorderEngine;
import com.belvalor.xiangla.media.RecorderEngineImpl;
import com.belvalor.xiangla.util.ToastMaster;

public class RecordPlayerComponnent extends LinearLayout implements
        View.OnTouchListener {
    public final static int STATE_PREPARE_RECORD = 0;
    public final static int STATE_RECORDING = 1;
    public final static int STATE_PREPARE_PLAY = 2;
    public final static int STATE_PLAYING = 3;
    /**
     * Minimum recording length in milliseconds; stopRecording needs strictly more than this.
     */
    private final static int TIME_LIMIT = 3000;
    
    private ProgressImageView progressView;
    private ImageView recordingIndicatorIv;
    private PlayerEngine playerEngine;
    private RecorderEngine recorderEngine;
    /**
     * One of the STATE_ constants, changed through setState so the icon stays in step.
     */
    private int state;
    private AnimationDrawable indicatorAnim;
    private String recordPath;
    private long recordingStartTime;
    
    public String getRecordPath() {
      return recordPath;
    }

    private PlayerListener playerListener;
  private RecorderListener recorderListener;

  public RecordPlayerComponnent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordPlayerComponnent(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.recording_layout, this);
        // progressView must be found before setState, which sets its image.
        progressView = (ProgressImageView) findViewById(R.id.record_iv);
        recordingIndicatorIv = (ImageView) findViewById(R.id.recording_indicator_iv);
        recorderEngine = new RecorderEngineImpl();
        playerEngine = new PlayerEngineImpl();
        setState(STATE_PREPARE_RECORD);
        indicatorAnim = (AnimationDrawable) getResources()
                .getDrawable(R.drawable.recording_indicator);
        setOnTouchListener(this);
    }

    public int getState() {
        return state;
    }

    /**
     * An unlisted value keeps the current icon but is still stored.
     */
    public void setState(int state) {
        if (state == STATE_PREPARE_RECORD) {
            progressView.setImageResource(R.drawable.ic_edit_card_record_prepare);
        } else if (state == STATE_RECORDING) {
            progressView.setImageResource(R.drawable.ic_edit_card_recording);
        } else if (state == STATE_PREPARE_PLAY) {
            progressView.setImageResource(R.drawable.ic_edit_card_record_start);
        } else if (state == STATE_PLAYING) {
            progressView.setImageResource(R.drawable.ic_edit_card_record_pause);
        }
        this.state = state;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Rebuilt from the progress view's edges on each move, so leaving that rectangle while
            // recording ends the recording as a release would.
            RectF bounds = new RectF(progressView.getLeft(),
                    progressView.getTop(), progressView.getRight(),
                    progressView.getBottom());
            if (!bounds.contains(event.getX(), event.getY())) {
                if (state == STATE_RECORDING) {
                    stopRecording();
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
            if (state == STATE_PREPARE_RECORD) {
              // Recording and playback both use the path from getCachePath, so playing replays the
              // last recording.
              recorderEngine.startRecord(RecorderEngineImpl.getCachePath(getContext()).toString());
              if (recorderListener != null) {
                recorderListener.onRecorderStart();
              }
              setState(STATE_RECORDING);
              // Read by stopRecording to judge the clip length.
              recordingStartTime = System.currentTimeMillis();
              recordingIndicatorIv.setVisibility(View.VISIBLE);
              recordingIndicatorIv.setBackgroundDrawable(indicatorAnim);
              indicatorAnim.start();
            } else if (state == STATE_PREPARE_PLAY) {
              playerEngine.open(RecorderEngineImpl
                    .getCachePath(getContext()).toString());
              setState(STATE_PLAYING);
              // The listener is attached after open but before play, so events raised by play
              // reach it.
              playerEngine.setListener(new PlayerEngineListener() {
                    
                    @Override
                    public boolean onPlayerStart() {
                        if (playerListener != null) {
                          playerListener.onPlayerStart();
                        }
                      return false;
                    }
                    
                    @Override
                    public void onPlayerStreamError() {
                        // A playback error drops back to recording without telling playerListener.
                        setState(STATE_PREPARE_RECORD);
                        progressView.reset();
                    }
                    
                    @Override
                    public void onPlayerStop() {
                      // Finished or stopped playback returns to prepare-play so the clip can be
                      // played again.
                      progressView.reset();
                      setState(STATE_PREPARE_PLAY);
                      if (playerListener != null) {
                        playerListener.onPlayerStop();
                      }
                    }
                    
                    @Override
                    public void onPlayerProgress(int seconds) {
                        if (playerListener != null) {
                          playerListener.onPlayerProgress(seconds);
                        }
                    }
                    
                    @Override
                    public void onPlayerPrepared(int totalSeconds) {
                        if (playerListener != null) {
                          playerListener.onPlayerPrepared(totalSeconds);
                        }
                        progressView.setImageResource(R.drawable.ic_edit_card_record_pause);
                        // setMax comes before setProgressTracker because setMax cancels any
                        // running poller; the reverse order would stop the new one.
                        progressView.setMax(totalSeconds);
                        progressView
                                .setProgressTracker(new ProgressImageView.ProgressTracker() {

                                    @Override
                                    public int getProgress() {
                                      // Called every 20 ms from the progress view's background
                                      // thread, not the UI thread.
                                      return playerEngine.getCurrentPlaying();
                                    }
                                });
                    }
                    
                    @Override
                    public void onPlayerPause() {
                        
                    }

                    @Override
                    public void onPlayerBuffering(int percentage) {
                        
                    }
                });
                playerEngine.play();
            } else if (state == STATE_PLAYING) {
              playerEngine.stop();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (state == STATE_RECORDING) {
                stopRecording();
            }
            break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this listener.
        return true;
    }

    private void stopRecording() {
      boolean success = false;
      // E.g. releasing after 2500 ms pops a toast and returns to prepare-record with success
      // false; after 3500 ms the clip is kept and the state becomes prepare-play.
      if (System.currentTimeMillis() - recordingStartTime > TIME_LIMIT) {
        setState(STATE_PREPARE_PLAY);
        progressView.setImageResource(R.drawable.ic_edit_card_record_start);
        success = true;
      } else {
        ToastMaster.popToast(getContext(), "录音时间太短~");
        setState(STATE_PREPARE_RECORD);
      }
      indicatorAnim.stop();
      // Listeners hear the result before recorderEngine.stop runs.
      if (recorderListener != null) {
        recorderListener.onRecorderStop(success);
      }
      recordingIndicatorIv.setBackgroundDrawable(null);
      recordingIndicatorIv.setVisibility(View.INVISIBLE);
      recorderEngine.stop();
    }

    public void reRecord() {
        // Ignored while playing; otherwise the next press starts a new recording on the same cache
        // path.
        if (!playerEngine.isPlaying()) {
            setState(STATE_PREPARE_RECORD);
        }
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


    public interface PlayerListener {
      public void onPlayerPrepared(int totalSeconds);
      public void onPlayerStop();
      public void onPlayerProgress(int seconds);
      public void onPlayerStart();
    }
    
    public interface RecorderListener {
      public void onRecorderStart();
      public void onRecorderStop(boolean valid);
    }
}
