/*
 * Derives the output path from a source path and the effect's enum constant name, which is joined
 * to the file name after an underscore.
 */
package com.belvalor.xiangla.media;

import java.io.File;

/**
 * Path of the voice-changed copy of a recording: same folder, the effect's name added to the file
 * name, e.g. /a/record.wav with Moo gives /a/record_Moo.wav.
 */
public class SoundStretchPathGenerator implements FilePathGenerator {

	private VoiceChangeConfig config;

	public SoundStretchPathGenerator(VoiceChangeConfig config) {
		this.config = config;
	}

	@Override
	public String generateNewPath(String srcFilePath) {
		File srcFile = new File(srcFilePath);
		String name = srcFile.getName();
		// Without a dot after the first character, the name is kept whole and ".wav" is appended,
		// e.g. /a/record gives /a/record_Moo.wav.
		String ext = ".wav";
		int pos = name.lastIndexOf(".");
		if (pos > 0) {
			ext = name.substring(pos);
			name = name.substring(0, pos);
		}
		return srcFile.getParent() + "/" + name + "_" + config.name() + ext;
	}

}
