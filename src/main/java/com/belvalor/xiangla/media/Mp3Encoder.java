/*
 * Converts a 16-bit mono WAV file to MP3 with the LAME native library, which is loaded once when
 * the class is first used. encode skips a 44-byte header and reads ten-second chunks, encoding
 * each and writing whatever the encoder returns. It then flushes the remaining frames and closes
 * the encoder. cancelEncode sets a volatile flag that is checked between chunks.
 */
package com.belvalor.xiangla.media;

import com.belvalor.xiangla.util.Utils;
import com.uraroji.garage.android.lame.SimpleLame;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 *  Mp3 转码工具类  
 */
public class Mp3Encoder {
	
	static {
		System.loadLibrary("mp3lame");
	}
	
	private int sampleRate = 16000;
	public static final int STATE_IDLE  = 0;
	public static final int STATE_ENCODING  = 1;
	private int encedeState = STATE_IDLE;
	private volatile boolean stopEncoding = true;
	public boolean encode(String inputPath,String outputPath) throws IOException {
		this.stopEncoding = false;
		this.encedeState = STATE_ENCODING;
		FileInputStream fIn = null;
		FileOutputStream fout = null;
		try {

			// 160000 bytes after the multiply. shortBuff doubles it to 320000 bytes, ten seconds
			// at 16000 Hz, and mp3buffer gets 7200 + 160000 * 2 * 1.25 = 407200 bytes.
			int buffLen = sampleRate * (16 / 8 * 1);
			buffLen *= 5;
			byte[] mp3buffer = new byte[(int) (7200 + (buffLen * 2 * 1.25))];
			SimpleLame.init(sampleRate, 1, sampleRate, 32);
			final byte[] shortBuff = new byte[buffLen<<1];

			fIn = new FileInputStream(inputPath);
			fout = new FileOutputStream(outputPath);
			// 跳过wav文件头
			fIn.read(shortBuff, 0, 44);
			while (!stopEncoding) {
				final int readLen = fIn.read(shortBuff);
				if (-1 == readLen) {
					break;
				}
				final short[] buffer = Utils.bytes2Shorts(shortBuff, readLen);
				final int encResult = SimpleLame.encode(buffer, buffer, buffer.length, mp3buffer);
				if (encResult > 0) {
					fout.write(mp3buffer, 0, encResult);
				}
			}
			// 写出编码器里还留着的帧
			final int flushResult = SimpleLame.flush(mp3buffer);
			if (flushResult > 0) {
				fout.write(mp3buffer, 0, flushResult);
			}
		} finally {
			if (fIn != null) {
				try {
				    fIn.close();
				} catch (Exception e) {
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
				}
			}
			SimpleLame.close();
		}
		this.encedeState = STATE_IDLE;
		// True unless cancelEncode was called while this run was active.
		return !this.stopEncoding;

	}
	public void cancelEncode(){
		this.stopEncoding = true;
		System.out.println("cancel encoding:"+this.stopEncoding);
	}
	public boolean isEncoding(){
		return this.encedeState == STATE_ENCODING;
	}
}
