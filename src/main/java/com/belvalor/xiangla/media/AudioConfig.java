/*
 * Pairs each sample rate from 8000 to 96000 Hz with mono 16-bit PCM constants from
 * android.media.AudioFormat, and derives a channel count and bit depth from them.
 */
package com.belvalor.xiangla.media;

import android.media.AudioFormat;

/**
 * The parameter described in any audio system.
 * 
 *       
 */
public enum AudioConfig {

	// 8000Hz采样率，单声道，16位
	PhoneQuality(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT),
	// 16000Hz采样率，单声道，16位
	DefaultQuality(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT),
	// 22050Hz采样率，单声道，16位
	RadioQuality(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT),
	// 44100Hz采样率，单声道，16位
	PopularQuality(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT),
	// 48000Hz采样率，单声道，16位
	ProfessionalQuality(48000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT),
	// 96000Hz采样率，单声道，16位
	PerfectQuality(96000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT);

	/**
	 * Sample rate in Hz, for example 44100 for PopularQuality.
	 */
	public final int frequency;

	public final int channelConfiguration;

	public final int audioFormat;

	private AudioConfig(int frequency, int channelConfiguration,
			int audioFormat) {
		this.frequency = frequency;
		this.channelConfiguration = channelConfiguration;
		this.audioFormat = audioFormat;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getChannelConfiguration() {
		return channelConfiguration;
	}

	public int getAudioFormat() {
		return audioFormat;
	}

	/**
	 * Any configuration other than mono counts as two channels; every constant here is mono, so
	 * each returns 1.
	 */
	public short getChannels(){
		if(channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO){
			return (short)1;
		}
		return (short)2;
	}
	
	/**
	 * Anything other than 16-bit PCM is reported as 8 bits; every constant uses 16-bit, so each
	 * returns 16.
	 */
	public short getSamples(){
		if(audioFormat == AudioFormat.ENCODING_PCM_16BIT){
			return (short)16;
		}
		return (short)8;
	}
	
}
