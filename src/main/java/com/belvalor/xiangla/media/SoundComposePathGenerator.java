/*
 * Builds the mixed file's path from two inputs: the voice path given on each call and the
 * background path fixed at construction. Both names lose their last extension, and the voice's
 * extension (".wav" if it has none) ends the result.
 */
package com.belvalor.xiangla.media;

import java.io.File;

/**
 * Path of a voice mixed with a background track: the voice's folder, the voice's name followed by
 * the background's name, e.g. /a/record_Moo.wav over /c/shengdanjie.wav gives
 * /a/record_Moo_shengdanjie.wav.
 */
public class SoundComposePathGenerator implements FilePathGenerator {

	private String backgroundPath;

	public SoundComposePathGenerator(String backgroundPath) {
		this.backgroundPath = backgroundPath;
	}

	@Override
	public String generateNewPath(String srcFilePath) {
		File srcFile = new File(srcFilePath);
		String name = srcFile.getName();
		String ext = ".wav";
		int pos = name.lastIndexOf(".");
		// A dot at position 0, as in ".wav", is not treated as an extension, so the whole name is
		// kept and ".wav" is added.
		if (pos > 0) {
			ext = name.substring(pos);
			name = name.substring(0, pos);
		}
		String bgName = new File(backgroundPath).getName();
		pos = bgName.lastIndexOf(".");
		if (pos > 0) {
			bgName = bgName.substring(0, pos);
		}
		return srcFile.getParent() + "/" + name + "_" + bgName + ext;
	}

}
