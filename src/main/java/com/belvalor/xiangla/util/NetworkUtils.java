/*
 * Sends files as a multipart POST and reads replies as UTF-8 text. upload writes and closes the
 * whole body, and only then reads the status and the body through readAll.
 */
package com.belvalor.xiangla.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class NetworkUtils {

	private static final String LINE_END = "\r\n";

	private NetworkUtils() {
	}

	/**
	 * POSTs the files as multipart/form-data, in list order, each as a part named "file" with its
	 * file name and type, and returns the response body. A reply other than 200 throws.
	 */
	public static String upload(String url, List<File> files) throws IOException {
		// The time-based boundary changes on every call, and it must not occur inside any file's
		// bytes.
		String boundary = "----xiangla" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			for (File file : files) {
				// The type is guessed from the file extension, so a.png gives image/png; an
				// unknown extension falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				if (type == null) {
					type = "application/octet-stream";
				}
				out.writeBytes("--" + boundary + LINE_END);
				// writeBytes keeps only the low byte of each char, so this line is encoded as
				// UTF-8 bytes to keep non-ASCII file names intact.
				out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
				out.writeBytes("Content-Type: " + type + LINE_END);
				out.writeBytes(LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.writeBytes(LINE_END);
			}
			// The closing delimiter ends with two dashes; with an empty file list it is the whole
			// body.
			out.writeBytes("--" + boundary + "--" + LINE_END);
			out.flush();
		} finally {
			out.close();
		}
		// Reading the status completes the request, and the connect and read timeouts of 30 and 60
		// seconds bound the wait.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("upload failed: HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		try {
			return readAll(in);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			// Decoding once at the end keeps a multi-byte character that was split across two
			// reads intact.
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
