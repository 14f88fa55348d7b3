/*
 * Copies an input stream into a file, creating any missing folders first.
 */
package com.belvalor.xiangla.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Writes the rest of the stream to path, replacing the file. The stream stays open for the
	 * caller to close; a write error is only logged.
	 */
	public static void saveToLocal(String path, InputStream in) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file. If creating the folder failed, opening
			// the file throws, and that error is only logged, like a write error.
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// A read error midway leaves the bytes copied so far in the file.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
