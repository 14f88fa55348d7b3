/*
 * Player contract: open a source, control playback, step by time, report position and duration,
 * and notify a listener.
 */
package com.belvalor.xiangla.media;

/**
 * 播放接口
 * 
 * 
 */
public interface PlayerEngine {
	void open(String path);

	void play();

	boolean isPlaying();

	void stop();

	void pause();
	
	void resume();

	void forward(int time);

	void rewind(int time);

	int getCurrentPlaying();
	
	int getDuration();
	
	void setListener(PlayerEngineListener playerEngineListener);
}
