package com.uraroji.garage.android.lame;

/**
 * Stand-in for the outside library class SimpleLame (LAME's MP3 encoder behind JNI). Its natives
 * live in libmp3lame, which Mp3Encoder loads; here that library is the glue in
 * stubs/native/simplelame.c over Debian's libmp3lame. Only the members the app calls.
 */
public class SimpleLame {

	/**
	 * Starts an encoder: input sample rate, output channels, output sample rate, bit rate in kbps.
	 */
	public static native void init(int inSamplerate, int outChannel,
			int outSamplerate, int outBitrate);

	/**
	 * Encodes the given samples; returns the number of MP3 bytes written to mp3buf (negative on
	 * error).
	 */
	public static native int encode(short[] buffer_l, short[] buffer_r,
			int samples, byte[] mp3buf);

	/**
	 * Encodes what the encoder still holds into mp3buf; returns the number of MP3 bytes written
	 * (negative on error).
	 */
	public static native int flush(byte[] mp3buf);

	public static native void close();
}
