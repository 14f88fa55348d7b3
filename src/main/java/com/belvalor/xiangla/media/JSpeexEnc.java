/*
 * Parses the WAV header up to the data chunk, then sets up a Speex encoder and an Ogg writer from
 * the file's rate and channels or the overriding fields. The samples are fed in one encoder frame
 * at a time. The cancel flag is checked once per frame, and the Ogg file written so far is closed
 * and kept. encode clears the flag at its start, so a cancel issued before encode begins has no
 * effect.
 */
package com.belvalor.xiangla.media;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Speex encoder: a 16-bit PCM WAV file in, an Ogg Speex (.spx) file out, over the Java Speex codec
 * (org.xiph.speex). Set the public fields before encode; encode may be cancelled from another
 * thread.
 */
public class JSpeexEnc {

	/** Speex mode: 0 narrowband (8 kHz), 1 wideband (16 kHz), 2 ultra-wideband (32 kHz); -1 picks it from the sample rate. */
	public int mode = -1;
	/** Messages printed: 0 all, 1 info and up, 2 warnings and up, 3 errors only. */
	public int printlevel = 1;
	/** Sample rate written to the stream; -1 takes the WAV file's own. */
	public int sampleRate = -1;
	/** Channels; -1 takes the WAV file's own. */
	public int channels = -1;
	/** Encoding quality 0..10. */
	private int quality = 8;

	private volatile boolean encoding = false;
	private volatile boolean cancel = false;

	/**
	 * @return true when the whole file was encoded, false when cancelEncode stopped it
	 */
	public boolean encode(File srcPath, File destPath) throws IOException {
		encoding = true;
		cancel = false;
		DataInputStream in = null;
		OggSpeexWriter writer = null;
		try {
			in = new DataInputStream(new FileInputStream(srcPath));
			int[] format = readWaveHeader(in);
			int fileChannels = format[0];
			int fileRate = format[1];
			// The data size is an unsigned 32-bit value; masking into a long keeps sizes above 2
			// GB positive.
			long dataLength = format[2] & 0xffffffffL;
			int rate = sampleRate > 0 ? sampleRate : fileRate;
			int chans = channels > 0 ? channels : fileChannels;
			int speexMode = mode;
			if (speexMode < 0) {
				// Example: 8000 Hz gives 0, 16000 Hz gives 1, and 44100 Hz gives 2.
				speexMode = rate < 12000 ? 0 : (rate < 24000 ? 1 : 2);
			}
			print(1, "encoding " + srcPath + ": mode " + speexMode + ", " + rate + " Hz, "
					+ chans + " channel(s)");

			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(speexMode, quality, rate, chans);
			// Bytes per encoder frame; a 320-sample wideband frame in mono is 640 bytes.
			int pcmPacketSize = 2 * chans * encoder.getFrameSize();
			// One frame per Ogg packet, which matches the one processData call per packet below.
			writer = new OggSpeexWriter(speexMode, rate, chans, 1, false);
			writer.open(destPath);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);

			byte[] pcm = new byte[pcmPacketSize];
			// The encoded buffer is twice the PCM frame size, leaving margin for getProcessedData.
			byte[] encoded = new byte[pcmPacketSize * 2];
			while (!cancel && dataLength > 0) {
				// The last chunk of the data may be shorter than a frame.
				int want = (int) Math.min(pcmPacketSize, dataLength);
				int read = 0;
				while (read < want) {
					// read may return fewer bytes than asked, so it loops until the chunk is full
					// or the stream ends (n < 0).
					int n = in.read(pcm, read, want - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				if (read <= 0) {
					break;
				}
				dataLength -= read;
				// The last frame is filled up with silence.
				for (int i = read; i < pcmPacketSize; i++) {
					pcm[i] = 0;
				}
				encoder.processData(pcm, 0, pcmPacketSize);
				int size = encoder.getProcessedData(encoded, 0);
				if (size > 0) {
					writer.writePacket(encoded, 0, size);
				}
				// A short read means the stream ended, so the padded frame just written is the
				// last one.
				if (read < want) {
					break;
				}
			}
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			encoding = false;
		}
		// Checked after the finally block, so the streams are already closed when the result is
		// reported.
		if (cancel) {
			print(2, "encoding cancelled: " + srcPath);
		}
		return !cancel;
	}

	public void cancelEncode() {
		cancel = true;
	}

	public boolean isEncoding() {
		return encoding;
	}

	/**
	 * Reads up to the start of the sample data; returns {channels, sample rate, data length}.
	 */
	private int[] readWaveHeader(DataInputStream in) throws IOException {
		byte[] id = new byte[4];
		in.readFully(id);
		if (!"RIFF".equals(new String(id, "US-ASCII"))) {
			throw new IOException("not a WAV file");
		}
		// The RIFF size is read and ignored.
		in.readInt();
		in.readFully(id);
		if (!"WAVE".equals(new String(id, "US-ASCII"))) {
			throw new IOException("not a WAV file");
		}
		int fileChannels = 0;
		int fileRate = 0;
		int bits = 0;
		while (true) {
			in.readFully(id);
			String chunk = new String(id, "US-ASCII");
			// Chunk sizes are little-endian, so the big-endian readInt result is byte-reversed.
			int size = Integer.reverseBytes(in.readInt());
			if ("fmt ".equals(chunk)) {
				in.readShort();
				fileChannels = Short.reverseBytes(in.readShort());
				fileRate = Integer.reverseBytes(in.readInt());
				in.readInt();
				in.readShort();
				bits = Short.reverseBytes(in.readShort());
				// Skips what remains of the chunk after the 16 bytes read, plus a pad byte when
				// the size is odd; size 18 skips 2 bytes.
				in.skipBytes(size - 16 + (size & 1));
			} else if ("data".equals(chunk)) {
				if (bits != 16) {
					throw new IOException("only 16-bit PCM WAV files can be encoded");
				}
				// The size is returned as a raw int; the caller masks it to treat it as unsigned.
				return new int[] { fileChannels, fileRate, size };
			} else {
				// Other chunks are skipped along with their pad byte when their size is odd.
				in.skipBytes(size + (size & 1));
			}
		}
	}

	private void print(int level, String message) {
		if (level >= printlevel) {
			System.out.println("JSpeexEnc: " + message);
		}
	}
}
