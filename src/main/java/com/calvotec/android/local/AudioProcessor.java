/*
 * Wraps two native audio routines from the speexjni library, which loads when the class
 * initialises, and adds an encode overload that takes the sampling rate, channels and format from
 * an AudioConfig.
 */
package com.calvotec.android.local;

import com.belvalor.xiangla.media.AudioConfig;

public class AudioProcessor {

	native public boolean decodeAudio(String inputfile, String outputfile);

	native public boolean encodeAudio(String inputfile, String outputfile,
			int samplingRate, int channels, int bitsPerSample);

	public boolean encodeAudio(String inputfile, String outputfile,
			AudioConfig config) {
		return encodeAudio(inputfile, outputfile, config.getFrequency(),
				config.getChannels(), config.getAudioFormat());
	}

	static {
		System.loadLibrary("speexjni");
	}
}
