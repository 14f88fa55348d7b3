/*
 * Walks the Ogg pages by hand. Each 27-byte page header gives a segment count, the lacing table
 * gives the segment sizes, and segments are joined into a packet until one is shorter than 255
 * bytes. Packet 0 is the Speex header and sets up the decoder and the writer. Packet 1 is skipped,
 * and each later packet is decoded frames times and written out. The writer is opened only after
 * the header packet, so a stream without one throws before any output is opened.
 */
package com.belvalor.xiangla.media;

import org.xiph.speex.AudioFileWriter;
import org.xiph.speex.PcmWaveWriter;
import org.xiph.speex.RawWriter;
import org.xiph.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Speex decoder: an Ogg Speex (.spx) file in, a 16-bit PCM WAV file (44-byte header) or raw PCM
 * out, over the Java Speex codec (org.xiph.speex). Sample rate, channels and mode come from the
 * stream's Speex header.
 *
 * Usage: new JSpeexDec().decode(new File("x.spx"), new File("x.wav")).
 */
public class JSpeexDec {

	public static final int FILE_FORMAT_OGG = 1;
	public static final int FILE_FORMAT_WAVE = 2;
	public static final int FILE_FORMAT_RAW = 3;

	/** Format of the source: only FILE_FORMAT_OGG. */
	public int srcFormat = FILE_FORMAT_OGG;
	/** Format of the output: FILE_FORMAT_WAVE or FILE_FORMAT_RAW. */
	public int destFormat = FILE_FORMAT_WAVE;
	/** Messages printed: 0 all, 1 info and up, 2 warnings and up, 3 errors only. */
	public int printlevel = 1;
	/** Perceptual enhancement of the decoded speech. */
	public boolean enhanced = true;

	public void decode(File srcPath, File destPath) throws IOException {
		if (srcFormat != FILE_FORMAT_OGG) {
			throw new IOException("only Ogg Speex files can be decoded");
		}
		DataInputStream in = new DataInputStream(new FileInputStream(srcPath));
		AudioFileWriter writer = null;
		try {
			SpeexDecoder decoder = null;
			// Starts at 1, and the header value is clamped to at least 1, so a packet is decoded
			// at least once.
			int frames = 1;
			int packetNo = 0;
			byte[] pcm = null;
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			byte[] header = new byte[27];
			byte[] lacing = new byte[255];
			while (true) {
				try {
					// Ending at a page boundary is the normal finish; an end of file in the middle
					// of a page throws from readFully.
					in.readFully(header);
				} catch (EOFException e) {
					break;
				}
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					throw new IOException("not an Ogg stream: " + srcPath);
				}
				// Byte 26 of an Ogg page header is the segment count, masked to 0..255.
				int segments = header[26] & 0xff;
				in.readFully(lacing, 0, segments);
				for (int s = 0; s < segments; s++) {
					int size = lacing[s] & 0xff;
					byte[] body = new byte[size];
					in.readFully(body);
					packet.write(body, 0, size);
					// Example: a 300-byte packet has lacing 255 then 45; the 255 segment is held
					// and the 45 segment completes it. A packet whose length is a multiple of 255
					// ends with a 0-size segment.
					if (size == 255) {
						// The packet goes on in the next segment.
						continue;
					}
					byte[] data = packet.toByteArray();
					packet.reset();
					if (packetNo == 0) {
						// 68 bytes are needed to read the field at offset 64; the fields used are
						// rate at 36, mode at 40, channels at 48 and frames per packet at 64.
						if (data.length < 68 || !new String(data, 0, 8, "US-ASCII").equals("Speex   ")) {
							throw new IOException("not a Speex stream: " + srcPath);
						}
						int sampleRate = readInt(data, 36);
						int mode = readInt(data, 40);
						int channels = readInt(data, 48);
						frames = Math.max(1, readInt(data, 64));
						print(1, "decoding " + srcPath + ": mode " + mode + ", " + sampleRate
								+ " Hz, " + channels + " channel(s)");
						decoder = new SpeexDecoder();
						if (!decoder.init(mode, sampleRate, channels, enhanced)) {
							throw new IOException("unsupported Speex mode " + mode);
						}
						if (destFormat == FILE_FORMAT_RAW) {
							writer = new RawWriter();
						} else {
							writer = new PcmWaveWriter(sampleRate, channels);
						}
						writer.open(destPath);
						writer.writeHeader(null);
						// Room for 2048 16-bit samples per channel per frame; mono with 1 frame
						// gives 4096 bytes.
						pcm = new byte[2 * channels * 2048 * frames];
					} else if (packetNo > 1 && data.length > 0) {
						// Packet 1 holds the comments; every later one holds the frames.
						decoder.processData(data, 0, data.length);
						// The first call takes the packet and decodes its first frame; these calls
						// decode the other frames − 1 frames of the same packet.
						for (int i = 1; i < frames; i++) {
							decoder.processData(false);
						}
						int size2 = decoder.getProcessedData(pcm, 0);
						if (size2 > 0) {
							writer.writePacket(pcm, 0, size2);
						}
					}
					packetNo++;
				}
			}
			if (writer == null) {
				throw new IOException("no Speex header in " + srcPath);
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
			in.close();
		}
	}

	/**
	 * Little-endian: bytes 80 3E 00 00 give 0x3E80 = 16000. The top byte needs no mask because
	 * shifting it by 24 discards the sign extension.
	 */
	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
				| ((data[offset + 2] & 0xff) << 16) | (data[offset + 3] << 24);
	}

	private void print(int level, String message) {
		// With the default printlevel 1, level-1 info messages print.
		if (level >= printlevel) {
			System.out.println("JSpeexDec: " + message);
		}
	}
}
