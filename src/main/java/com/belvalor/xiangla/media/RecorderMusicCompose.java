/*
 * Reads both files whole into interleaved short arrays, converts the background to the voice's
 * format, and adds the scaled background sample by sample with clipping. Sample i of the voice
 * lines up with sample i of the converted background. An IOException deletes the output and
 * returns false; other exceptions and errors pass to the caller.
 */
package com.belvalor.xiangla.media;

import com.belvalor.xiangla.util.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音与背景音乐合成: mixes a 16-bit PCM WAV voice with a 16-bit PCM WAV background track. The
 * result has the voice's length, sample rate and channels (a 44-byte-header WAV, as AudioPlayer and
 * Mp3Encoder read it); the background is brought to that rate and channel count, played softer,
 * and repeated when it is shorter than the voice.
 */
public class RecorderMusicCompose {

	/**
	 * Background volume relative to the voice.
	 */
	private static final float BACKGROUND_GAIN = 0.4f;

	/**
	 * @return true when the mixed file has been written
	 */
	public boolean soundCompose(String voicePath, String backgroundPath, String outPath) {
		try {
			Wav voice = Wav.read(new File(voicePath));
			// convert returns the same object when rate and channels already match.
			Wav background = Wav.read(new File(backgroundPath)).convert(voice.sampleRate,
					voice.channels);
			short[] bg = background.samples;
			short[] mixed = new short[voice.samples.length];
			for (int i = 0; i < mixed.length; i++) {
				int value = voice.samples[i];
				// A background with no samples leaves the voice as it is and avoids a modulo by
				// zero.
				if (bg.length > 0) {
					// The index wraps to repeat the background: with 1000 samples, i = 2500 reads
					// bg[500]. A background sample of 20000 adds 8000.
					value += (int) (bg[i % bg.length] * BACKGROUND_GAIN);
				}
				// Clips instead of wrapping: 30000 + 8000 = 38000 becomes 32767.
				if (value > Short.MAX_VALUE) {
					value = Short.MAX_VALUE;
				} else if (value < Short.MIN_VALUE) {
					value = Short.MIN_VALUE;
				}
				mixed[i] = (short) value;
			}
			new Wav(voice.sampleRate, voice.channels, mixed).write(new File(outPath));
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written output so no broken file is left behind.
			new File(outPath).delete();
			return false;
		}
		return new File(outPath).exists();
	}

	/**
	 * A 16-bit PCM WAV file in memory.
	 */
	static class Wav {
		final int sampleRate;
		final int channels;
		final short[] samples;

		Wav(int sampleRate, int channels, short[] samples) {
			this.sampleRate = sampleRate;
			this.channels = channels;
			this.samples = samples;
		}

		static Wav read(File file) throws IOException {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				byte[] id = new byte[4];
				in.readFully(id);
				if (!"RIFF".equals(new String(id, "US-ASCII"))) {
					throw new IOException(file + " is no WAV file");
				}
				readIntLE(in);
				in.readFully(id);
				if (!"WAVE".equals(new String(id, "US-ASCII"))) {
					throw new IOException(file + " is no WAV file");
				}
				int channels = 0;
				int sampleRate = 0;
				int bits = 0;
				while (true) {
					in.readFully(id);
					String chunk = new String(id, "US-ASCII");
					int size = readIntLE(in);
					if ("fmt ".equals(chunk)) {
						readShortLE(in);
						channels = readShortLE(in);
						sampleRate = readIntLE(in);
						readIntLE(in);
						readShortLE(in);
						bits = readShortLE(in);
						skip(in, size - 16 + (size & 1));
					} else if ("data".equals(chunk)) {
						// Zero channels or zero rate are refused here, which also keeps convert
						// from dividing by zero.
						if (bits != 16 || channels <= 0 || sampleRate <= 0) {
							throw new IOException(file + " is no 16-bit PCM WAV file");
						}
						// Drops an odd trailing byte: a size of 1001 reads 1000 bytes.
						byte[] data = new byte[size & ~1];
						int read = 0;
						while (read < data.length) {
							int n = in.read(data, read, data.length - read);
							if (n < 0) {
								break;
							}
							read += n;
						}
						return new Wav(sampleRate, channels, Utils.bytes2Shorts(data, read));
					} else {
						skip(in, size + (size & 1));
					}
				}
			} finally {
				in.close();
			}
		}

		/**
		 * The same sound at another sample rate (linear interpolation) and channel count (channels
		 * averaged, or the mono signal copied to every channel).
		 */
		Wav convert(int newRate, int newChannels) {
			if (newRate == sampleRate && newChannels == channels) {
				return this;
			}
			// A trailing incomplete frame is dropped by the integer division.
			int frames = samples.length / channels;
			float[] mono = new float[frames];
			for (int f = 0; f < frames; f++) {
				int sum = 0;
				for (int c = 0; c < channels; c++) {
					sum += samples[f * channels + c];
				}
				// Mixes all channels down to mono by averaging them.
				mono[f] = (float) sum / channels;
			}
			// Computed in long to avoid overflow: 10 min at 44100 Hz is 26,460,000 frames, and ×
			// 16000 exceeds int; the result is 9,600,000 frames.
			int newFrames = (int) ((long) frames * newRate / sampleRate);
			short[] out = new short[newFrames * newChannels];
			for (int f = 0; f < newFrames; f++) {
				// Position in source frames. From 44100 to 16000 Hz, f = 10 gives pos 27.5625, so
				// i = 27 and frac = 0.5625.
				double pos = (double) f * sampleRate / newRate;
				int i = (int) pos;
				double frac = pos - i;
				double a = i < frames ? mono[i] : 0;
				// The last source frame has no next frame, so it is held flat.
				double b = i + 1 < frames ? mono[i + 1] : a;
				// Interpolates between two averages of shorts, so the result stays in short range.
				short v = (short) Math.round(a + (b - a) * frac);
				for (int c = 0; c < newChannels; c++) {
					out[f * newChannels + c] = v;
				}
			}
			return new Wav(newRate, newChannels, out);
		}

		void write(File file) throws IOException {
			OutputStream out = new FileOutputStream(file);
			try {
				int dataLength = samples.length * 2;
				out.write("RIFF".getBytes("US-ASCII"));
				writeIntLE(out, 36 + dataLength);
				out.write("WAVEfmt ".getBytes("US-ASCII"));
				writeIntLE(out, 16);
				writeShortLE(out, 1);
				writeShortLE(out, channels);
				writeIntLE(out, sampleRate);
				writeIntLE(out, sampleRate * channels * 2);
				writeShortLE(out, channels * 2);
				writeShortLE(out, 16);
				out.write("data".getBytes("US-ASCII"));
				writeIntLE(out, dataLength);
				byte[] data = new byte[dataLength];
				for (int i = 0; i < samples.length; i++) {
					// Low byte first, then high byte, for little-endian order.
					data[2 * i] = (byte) samples[i];
					data[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				out.write(data);
			} finally {
				out.close();
			}
		}

		/**
		 * skip may skip fewer bytes than asked, so it loops; a result of 0 or less is treated as
		 * the end of the file.
		 */
		private static void skip(InputStream in, long n) throws IOException {
			while (n > 0) {
				long s = in.skip(n);
				if (s <= 0) {
					throw new IOException("unexpected end of WAV file");
				}
				n -= s;
			}
		}

		private static int readIntLE(DataInputStream in) throws IOException {
			return Integer.reverseBytes(in.readInt());
		}

		private static int readShortLE(DataInputStream in) throws IOException {
			// Masked to 0..65535, so the channel and bit counts read as non-negative.
			return Short.reverseBytes(in.readShort()) & 0xffff;
		}

		private static void writeIntLE(OutputStream out, int v) throws IOException {
			// OutputStream.write(int) writes only the low 8 bits, so each shift selects the next
			// byte.
			out.write(v);
			out.write(v >> 8);
			out.write(v >> 16);
			out.write(v >> 24);
		}

		private static void writeShortLE(OutputStream out, int v) throws IOException {
			out.write(v);
			out.write(v >> 8);
		}
	}
}
