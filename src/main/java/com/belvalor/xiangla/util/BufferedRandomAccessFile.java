/*
 * Only forwards the path and mode to RandomAccessFile, so reads, writes and seeks behave exactly
 * as there; a missing file opened in "r" mode throws FileNotFoundException.
 */
package com.belvalor.xiangla.util;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The random access file the WAV recorder writes through. It adds no buffer of its own:
 * RandomAccessFile's final writeBytes/writeInt helpers write straight to the file, so a write
 * buffer here would put header fields and samples out of order.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	public BufferedRandomAccessFile(String path, String mode) throws FileNotFoundException {
		super(path, mode);
	}
}
