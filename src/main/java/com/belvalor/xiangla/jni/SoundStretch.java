/*
 * Hands the input file, output file and rate, tempo and pitch deltas unchanged to
 * JerryActivity.SoundStretchprocess.
 */
package com.belvalor.xiangla.jni;

import com.alretra.jerry.JerryActivity;

public class SoundStretch {

	// 交由JerryActivity进行变速变调处理
	public static final void soundStretchProcess(String inputFile,
			String outputFile, float rateDelta, float tempoDelta,
			float pitchDelta) {
		JerryActivity.SoundStretchprocess(inputFile, outputFile, rateDelta,
				tempoDelta, pitchDelta);
	}
}
