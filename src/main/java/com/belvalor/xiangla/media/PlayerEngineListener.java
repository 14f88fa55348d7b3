/*
 * Callbacks a player engine makes as media is prepared, plays, buffers, pauses, stops or fails.
 */
package com.belvalor.xiangla.media;

public interface PlayerEngineListener {

	public void onPlayerPrepared(int time);

	public void onPlayerProgress(int current);

	public void onPlayerBuffering(int percentage);

	public boolean onPlayerStart();

	public void onPlayerPause();

	public void onPlayerStop();

	public void onPlayerStreamError();
}
