/*
 * Each constant carries three fixed numbers, read through getters. isVoiceChangEnable tells
 * callers whether any processing is needed at all.
 */
package com.belvalor.xiangla.media;

/**
 * 变声效果: the changes SoundStretch applies to a recording, in the order AudioPlayer passes them
 * (rate, tempo, pitch). Rate and tempo are changes in percent (rate changes speed and pitch
 * together, tempo only the speed), pitch is a change in semitones. Original leaves the voice as it
 * is.
 */
public enum VoiceChangeConfig {

	// 原声
	Original(0f, 0f, 0f),
	// 低沉: slower and a fifth lower
	Moo(0f, -10f, -7f),
	// 嗷嗷: played faster, so quicker and higher
	Aoao(35f, 0f, 0f),
	// 可爱: higher, at the same speed
	Lovely(0f, 0f, 5f),
	// 萌: much higher and a little faster
	Cute(0f, 10f, 9f);

	/**
	 * Set once per constant; the enum has no setters.
	 */
	private final float rate;
	private final float tempo;
	private final float pitch;

	private VoiceChangeConfig(float rate, float tempo, float pitch) {
		this.rate = rate;
		this.tempo = tempo;
		this.pitch = pitch;
	}

	/**
	 * False for Original: the recording is played as it is.
	 */
	public boolean isVoiceChangEnable() {
		// Any single non-zero value counts, so Aoao (rate 35 only) is enabled while Original (all
		// zero) is not.
		return rate != 0f || tempo != 0f || pitch != 0f;
	}

	public float getRate() {
		return rate;
	}

	public float getTempo() {
		return tempo;
	}

	public float getPitch() {
		return pitch;
	}
}
