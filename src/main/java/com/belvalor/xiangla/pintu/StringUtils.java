/*
 * Cuts a file path just before the last occurrence of its file name, yielding the folder path.
 */
package com.belvalor.xiangla.pintu;

public class StringUtils {

	/**
	 * 抽取文件名称，并且返回文件的路径
	 */
	public static String getBucketPath(String path, String filename) {
		String bucketpath = null;
		try {
			// A missing name or a null argument throws here and is caught, so the result is then
			// null.
			bucketpath = path.substring(0, path.lastIndexOf(filename));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return bucketpath;
	}

}
