/*
 * Maps a source file path to the path of a derived output file.
 */
package com.belvalor.xiangla.media;

public interface  FilePathGenerator {
     
	public  String generateNewPath(String srcFilePath);
}
