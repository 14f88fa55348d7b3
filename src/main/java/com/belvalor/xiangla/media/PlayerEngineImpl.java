/*
 * Wraps one Android MediaPlayer at a time to play the path set by open(), reporting to an optional
 * listener. play() discards any current player, builds a freshly prepared one with retries, then
 * starts it along with a once-a-second progress task on a Handler. stop(), playback completion and
 * the error paths that give up all share one teardown: it cancels the task, releases the player
 * and reports a stop.
 */
package com.belvalor.xiangla.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Handler;

public class PlayerEngineImpl implements PlayerEngine {

    private static final int ACCEPTABLE_FAIL_NUMBER = 2;
    private static final long FAIL_TIME_FRAME = 1000;
    private MediaPlayer mCurrentMediaPlayer;
    private PlayerEngineListener mPlayerEngineListener;
    private String path;
    /**
     * Reposts itself every second only while a listener is set, until stop(), and reports whole
     * seconds: a position of 2500 ms is sent as 2.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayerEngineListener != null) {
                if (mCurrentMediaPlayer != null) {
                    mPlayerEngineListener.onPlayerProgress(mCurrentMediaPlayer.getCurrentPosition() / 1000);
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    private long mLastFailTime = 0;
    private long mTimesFailed = 0;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that constructs
     * the engine, so progress reports run there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void pause() {
        if (mCurrentMediaPlayer != null && mCurrentMediaPlayer.isPlaying()) {
            mCurrentMediaPlayer.pause();
            if (mPlayerEngineListener != null) {
                mPlayerEngineListener.onPlayerPause();
            }
        }
    }

    @Override
    public void play() {

        if (path == null) {
            throw new NullPointerException("media path is missing ,do you call open(Stirng path)?");
        }

        if (mCurrentMediaPlayer == null) {
            mCurrentMediaPlayer = build(path);
        } else if (mCurrentMediaPlayer != null) {
            // An existing player is released first, so play() always restarts the media from the
            // beginning rather than continuing it.
            cleanUp();
            mCurrentMediaPlayer = build(path);
        }

        if (mCurrentMediaPlayer != null) {
            // Removing before posting keeps a single progress chain alive even when play() is
            // called repeatedly; if build() returned null, nothing is started or reported.
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 1000);
            mCurrentMediaPlayer.start();
            if (mPlayerEngineListener != null) {
                mPlayerEngineListener.onPlayerStart();
            }
        }
    }

    @Override
    public void stop() {
        // The task is cancelled first so it cannot read a player that cleanUp() is about to
        // release.
        mHandler.removeCallbacks(mUpdateTimeTask);
        cleanUp();
        if (mPlayerEngineListener != null) {
            mPlayerEngineListener.onPlayerStop();
        }
    }

    private void cleanUp() {
        if (mCurrentMediaPlayer != null) {
            try {
                mCurrentMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // stop() is not allowed in the player's current state; it is released anyway.
                return;
            } finally {
                // The finally block runs on both the normal and the exception path, so the player
                // is released and the field cleared either way.
                mCurrentMediaPlayer.release();
                mCurrentMediaPlayer = null;
            }
        }
    }

    // Creates a prepared player, retrying after a short pause when that fails.
    public MediaPlayer build(String path) {
        // One first attempt plus three retries: if every attempt fails, it sleeps three times for
        // 500 ms on the calling thread and returns null after the fourth. An interrupt during a
        // sleep is only printed and does not end the loop.
        int reTryTimes = 3;
        while (true) {
            MediaPlayer mp = initMediaPlayer(path);
            if (mp != null) {
                return mp;
            }

            if (reTryTimes-- > 0) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                return mp;
            }
        }

    }

    private MediaPlayer initMediaPlayer(final String path) {

        MediaPlayer mediaPlayer = new MediaPlayer();

        // An empty path is reported as a stream error and tears down any current player; the null
        // return makes build() try again.
        if (path.length() == 0) {
            if (mPlayerEngineListener != null) {
                mPlayerEngineListener.onPlayerStreamError();
            }
            stop();
            return null;
        }

        try {

            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }

            });

            mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (mPlayerEngineListener != null) {
                        mPlayerEngineListener.onPlayerBuffering(percent);
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    boolean handled = true;
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        if (mPlayerEngineListener != null) {
                            mPlayerEngineListener.onPlayerStreamError();
                        }
                        stop();

                    } else if (what == -1) {

                        // Give up only after repeated failures within a short time frame.
                        long time = System.currentTimeMillis();

                        // The window is measured from the first failure of a burst, because
                        // mLastFailTime only moves when a new burst starts. Failures at 0, 300 and
                        // 600 ms count 1, 2 and 3, and the third exceeds the limit of 2; a failure
                        // 1200 ms after the first starts over at 1.
                        if (time - mLastFailTime > FAIL_TIME_FRAME) {
                            mTimesFailed = 1;
                            mLastFailTime = time;
                        } else {
                            mTimesFailed++;
                            if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
                                if (mPlayerEngineListener != null) {
                                    mPlayerEngineListener.onPlayerStreamError();
                                }
                                stop();
                                return true;
                            }

                        }
                        // Returning false leaves the error unhandled, and MediaPlayer then calls
                        // the completion listener, which stops playback.
                        handled = false;
                    } else {
                        handled = false;
                    }

                    return handled;
                }
            });

            // prepare() blocks the calling thread until the source is ready; the reported duration
            // is in milliseconds.
            mediaPlayer.prepare();
            if (mPlayerEngineListener != null) {
                mPlayerEngineListener.onPlayerPrepared(mediaPlayer.getDuration());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while configuring or preparing releases the half-built player and
            // returns null so build() can retry.
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            return null;
        }

        return mediaPlayer;
    }

    @Override
    public boolean isPlaying() {
        return mCurrentMediaPlayer == null ? false : mCurrentMediaPlayer.isPlaying();
    }

    @Override
    public void setListener(PlayerEngineListener playerEngineListener) {
        mPlayerEngineListener = playerEngineListener;
    }

    @Override
    public void forward(int time) {
        // Seeks relative to the current position in milliseconds; a player must already exist,
        // since the field is used without a null check.
        mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() + time);
    }

    @Override
    public void rewind(int time) {
        mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() - time);
    }

    @Override
    public void open(String path) {
        this.path = path;
    }

    public String getPlayPath() {
        return path;
    }

    @Override
    public int getCurrentPlaying() {

        try {
            // Returns the position in milliseconds only while playing; when paused, or with no
            // player at all, the check or the caught exception yields 0.
            if (mCurrentMediaPlayer.isPlaying()) {
                return mCurrentMediaPlayer.getCurrentPosition();
            }
        } catch (Throwable e) {

        }

        return 0;
    }

    @Override
    public int getDuration() {
        int duration = 0;
        try {
            duration = mCurrentMediaPlayer.getDuration();
        } catch (Exception e) {

        }
        return duration;
    }


    @Override
    public void resume() {
        if (mCurrentMediaPlayer != null) {
            // Unlike play(), this continues the existing player from where pause() left it and
            // sends no listener callback.
            mCurrentMediaPlayer.start();
        }
    }

}
