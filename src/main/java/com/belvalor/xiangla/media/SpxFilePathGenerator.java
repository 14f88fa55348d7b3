/*
 * Maps a recording's path to the path of its .spx file in the same folder.
 */
package com.belvalor.xiangla.media;

import java.io.File;

public class SpxFilePathGenerator implements FilePathGenerator {

	@Override
	public String generateNewPath(String srcFilePath) {
		File srcFile = new File(srcFilePath);
		String name = srcFile.getName();
		// Same folder, last extension swapped: /a/b.wav gives /a/b.spx.
		int pos = name.lastIndexOf(".");
		// A name with no dot, or whose only dot comes first, is left unchanged, so the result
		// equals the source path.
		if (pos > 0) {
			name = name.substring(0, pos) + ".spx";
		}
		return srcFile.getParent() + "/" + name;
	}

}
